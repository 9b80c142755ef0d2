/*
 * Requests notification permission where the platform needs it, subscribes to the push token, and
 * reports the outcome through analytics and tokenCallback. requestPermission is the entry point.
 * Each path ends either in subscribeToToken, whose callbacks store the token and notify, or in an
 * immediate Denied event plus notification. The stored token is process-wide state read by
 * notifyTokenReceived.
 */
package pellevan.saykit.ads

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContracts
import java.util.UUID
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitNotificationTokenReceivedCallback

internal object NotificationManager {

    /**
     * Invoked with the current token on every outcome, including denial and errors.
     */
    var tokenCallback: SayKitNotificationTokenReceivedCallback? = null
    var token: String? = null

    /**
     * Denied paths can reach here with no stored token, so the callback gets an empty string. It
     * runs in the shared coroutine scope, and its exceptions are logged, not rethrown.
     */
    fun notifyTokenReceived() {
        val token = this.token.orEmpty()
        val description = "[NotificationManager][callNotificationTokenReceivedCallback] token=$token"
        ServiceLocator.logger.log(description)
        ServiceLocator.coroutineScope.launch {
            runCatching {
                tokenCallback?.onTokenReceived(token)
            }.onFailure { error ->
                ServiceLocator.logger.log(description, error)
            }
        }
    }

    private fun subscribeToToken() {
        ServiceLocator.notificationTokenProvider.subscribeToToken(::onTokenReceived, ::onTokenError)
    }

    suspend fun requestPermission() {
        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so the token is fetched
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            subscribeToToken()
            return
        }
        when (ServiceLocator.androidModule.application.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            PackageManager.PERMISSION_GRANTED -> subscribeToToken()
            else -> {
                // Suspends until an activity is available, since the permission prompt needs one.
                val activity: Activity = ServiceLocator.activityTracker.currentActivity.awaitNotNull()
                // In the rationale case the prompt is skipped and the result is reported as
                // denied.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    ServiceLocator.analytics.trackEvent("notification_token", 1, 0, 0, "", "Denied")
                    notifyTokenReceived()
                } else {
                    // Registered without a lifecycle owner, so the launcher unregisters itself on its result.
                    lateinit var launcher: ActivityResultLauncher<String>
                    // A random UUID key keeps each registration distinct in the activity's
                    // registry.
                    launcher = (activity as ActivityResultRegistryOwner).activityResultRegistry.register(
                        UUID.randomUUID().toString(),
                        ActivityResultContracts.RequestPermission(),
                    ) { result -> launcher.unregister(); onPermissionResult(result) }
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    private fun onPermissionResult(result: Boolean) {
        when (result) {
            true -> subscribeToToken()
            false -> {
                ServiceLocator.analytics.trackEvent("notification_token", 1, 0, 0, "", "Denied")
                notifyTokenReceived()
            }
        }
    }

    /**
     * A null token is tracked as Denied with code 1; a present token is tracked as Authorized with
     * code 0 and the token value.
     */
    private fun onTokenReceived(token: String?) {
        this.token = token
        val description = "[NotificationManager] token=${token}"
        when (token) {
            null -> {
                ServiceLocator.logger.warn(description)
                ServiceLocator.analytics.trackEvent("notification_token", 1, 0, 0, "", "Denied")
            }
            else -> {
                ServiceLocator.logger.log(description)
                ServiceLocator.analytics.trackEvent("notification_token", 0, 0, 0, token, "Authorized")
            }
        }
        notifyTokenReceived()
    }

    /**
     * An error is tracked with code 2 and still notifies, so the callback receives whatever token
     * was stored before.
     */
    private fun onTokenError(error: Throwable) {
        ServiceLocator.logger.log("[NotificationManager]", error)
        ServiceLocator.analytics.trackEvent("notification_token", 2, 0, 0, "", "Denied")
        notifyTokenReceived()
    }
}
