/*
 * Reports power-save and thermal changes to analytics. startMonitoring installs two listeners on
 * the system monitor. The save-mode listener sends sk_save_mode with an enabled or disabled
 * message. The thermal listener stores the state name in lastThermalState, then sends
 * sk_thermal_state with the level, name and details.
 */
package pellevan.saykit.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DeviceStateMonitor implements DeviceStateApi, DeviceStateDependencies {

    public final DeviceStateDependencies deps;
    public String lastThermalState;


    public DeviceStateMonitor(SdkComponents components) {
        this.deps = components;

        // Holds "none" until the first thermal callback replaces it.
        this.lastThermalState = "none";
    }

    @Override
    public SystemMonitor getSystemMonitor() {
        return deps.getSystemMonitor();
    }

    @Override
    public Analytics getAnalytics() {
        return deps.getAnalytics();
    }

    public void startMonitoring() {
        SystemMonitor saveModeMonitor = deps.getSystemMonitor();
        Function1<Boolean, Unit> saveModeListener = (enabled) -> {
            String message = enabled ? "save_mode_enabled" : "save_mode_disabled";

            Analytics.trackEvent(deps.getAnalytics(), "sk_save_mode", 0, 0, 0, message, null, 894);

            return Unit.INSTANCE;
        };
        ((SystemMonitorImpl) saveModeMonitor).setSaveModeListener(saveModeListener);

        // Both listeners need the monitor to be a SystemMonitorImpl; any other implementation
        // makes the casts throw ClassCastException.
        SystemMonitor thermalMonitor = deps.getSystemMonitor();
        Function1<ThermalState, Unit> thermalListener = (state) -> {
            lastThermalState = state.name;
            Analytics.trackEvent(deps.getAnalytics(), "sk_thermal_state",
                    state.level, 0, 0,
                    state.name, state.details, 622);

            return Unit.INSTANCE;
        };
        ((SystemMonitorImpl) thermalMonitor).setThermalListener(thermalListener);
    }
}
