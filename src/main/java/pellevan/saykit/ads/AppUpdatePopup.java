/*
 * Shows an update dialog that cannot be cancelled and turns its button press into a Flow. show
 * logs its arguments and returns a callbackFlow driven by AppUpdateFlowBlock. createDialog builds
 * the dialog around a SendChannel it is given, so each button tap sends Unit into that channel
 * through onButtonClick. The dispatcher, activity tracker and logger lookups are forwarded to the
 * injected SdkComponents.
 */
package pellevan.saykit.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.Unit;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import pellevan.saykit.R;
import pellevan.shared.util.WindowKt;

public final class AppUpdatePopup implements AppUpdatePopupApi, AppUpdateDependencies {

    /**
     * Source for every getter here; the constructor stores the SdkComponents in it.
     */
    public final AppUpdateDependencies deps;

    public AppUpdatePopup(SdkComponents components) {
        this.deps = components;
    }

    @Override
    public DispatcherProvider getDispatchers() {
        return deps.getDispatchers();
    }

    @Override
    public ActivityTracker getActivityTracker() {
        return deps.getActivityTracker();
    }

    @Override
    public Logger getLogger() {
        return deps.getLogger();
    }

    public Flow show(String title, String description, String button) {
        getLogger().log("[AppUpdatePopup][show] title=" + title + ", description=" + description + ", button=" + button);
        // callbackFlow is cold, so nothing runs until a collector starts the block.
        return FlowKt.callbackFlow(new AppUpdateFlowBlock(this, title, description, button, null));
    }

    public static void onButtonClick(AppUpdatePopup popup, SendChannel channel, View v) {
        popup.deps.getLogger().log("[AppUpdatePopup][onButtonClick]");
        // Runs once per tap, so repeated taps send repeated Unit values into the same channel.
        KotlinInterop.trySend(channel, Unit.INSTANCE);
    }

    public Dialog createDialog(SendChannel channel, Activity activity, String title, String description, String buttonTitle) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.sk_app_update, null);
        Dialog dialog = new Dialog(activity, R.style.sk_app_update);
        // Back presses cannot cancel the dialog, so the button is the way out the dialog itself
        // offers.
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowKt.alwaysShowCutout(dialogWindow);
        WindowKt.fullscreenSystemUi(dialogWindow);

        // The params exist only after setContentView has attached the view, so this cast must come
        // after that call.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        frameParams.gravity = Gravity.CENTER;
        Resources resources = activity.getResources();
        int maxWidth = resources.getDimensionPixelSize(R.dimen.sk_app_update_width_max);
        int width = resources.getDisplayMetrics().widthPixels;
        // The width is capped: a 1080 px wide screen with a 720 px maximum gives 720, while a 600
        // px screen keeps 600.
        frameParams.width = Math.min(width, maxWidth);

        TextView buttonText = contentView.findViewById(R.id.sk_app_update_button);
        buttonText.setText(buttonTitle);
        // Each tap is forwarded along with this popup and the channel captured here.
        buttonText.setOnClickListener(v -> onButtonClick(this, channel, v));

        TextView descriptionText = contentView.findViewById(R.id.sk_app_update_description);
        descriptionText.setText(description);

        TextView titleText = contentView.findViewById(R.id.sk_app_update_title);
        titleText.setText(title);
        return dialog;
    }
}
