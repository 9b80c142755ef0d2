/*
 * Bridges two PowerManager signals to Kotlin callbacks. Each setSaveModeListener call registers a
 * new broadcast receiver that reports the current power-save flag on every change.
 * setThermalListener wraps the numeric thermal status in a ThermalState with a readable name.
 */
package pellevan.saykit.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager

interface SystemMonitor

class ThermalState(@JvmField val level: Int, @JvmField val name: String, @JvmField val details: String?)

/** Turns the power-save broadcast and the thermal status callbacks into the listeners set here. */
class SystemMonitorImpl(private val context: Context) : SystemMonitor {
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    fun setSaveModeListener(listener: (Boolean) -> Unit) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = listener(powerManager.isPowerSaveMode)
        }, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    fun setThermalListener(listener: (ThermalState) -> Unit) {
        // Thermal status listeners exist only from Android 10 (Q); on older versions the listener
        // is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        powerManager.addThermalStatusListener { status ->
            val name = THERMAL_NAMES.getOrElse(status) { "unknown" }
            listener(ThermalState(status, name, "thermal_status=$status"))
        }
    }

    private companion object {
        val THERMAL_NAMES = listOf("none", "light", "moderate", "severe", "critical", "emergency", "shutdown")
    }
}
