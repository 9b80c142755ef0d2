/*
 * Exercises NotificationManager's permission and token flow and the local notification repository
 * under Robolectric. The token tests set a callback, ask for permission on the SDK scope, then
 * poll the main looper until a token arrives and read the notification_token event. Because the
 * manager is a single object for the whole process, its token is cleared for each test instance.
 * The repository tests use the saykit_notifications database, checking that rows outlive a
 * components instance and that a mismatched table is rejected.
 */
package pellevan.saykit.ads

import android.Manifest
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.util.Log
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.feature.notification.model.Notification

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val components = newComponents()
    private val tokens = mutableListOf<String>()

    init {
        // The manager is one object for the process: each test starts it with no token.
        NotificationManager.token = null
    }

    private fun request(): List<String> {
        // The callback records every token handed back, including the empty one given on denial.
        NotificationManager.tokenCallback = pellevan.saykit.SayKitNotificationTokenReceivedCallback { tokens += it }
        runOnScope(components) { NotificationManager.requestPermission() }
        // Polls up to 400 times, 5 ms apart, running main-thread work between checks; it stops
        // once a token is in and gives up without failing after about two seconds.
        repeat(400) { if (tokens.isEmpty()) { idleMain(); Thread.sleep(5) } }
        return events("notification_token")
    }

    @Test
    fun aGrantedPermissionGivesTheToken() {
        // The permission is granted up front, so the token comes back with the Authorized status.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val events = request()
        assertTrue(tokens.single().isNotEmpty())
        assertEquals(listOf("[Analytics] notification_token {details=${tokens.single()}, extraDetails=Authorized}"), events)
    }

    @Test
    fun aRequestThroughTheActivityThatIsGrantedGivesTheToken() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        NotificationManager.tokenCallback = pellevan.saykit.SayKitNotificationTokenReceivedCallback { tokens += it }
        runOnScope(components) { NotificationManager.requestPermission() }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The test answers the request as granted by calling onRequestPermissionsResult with the
        // recorded request code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        repeat(400) { if (tokens.isEmpty()) { idleMain(); Thread.sleep(5) } }
        assertTrue(tokens.single().isNotEmpty())
        assertTrue(events("notification_token").single().endsWith("extraDetails=Authorized}"))
    }

    @Test
    fun deniedWithRationaleAndTokenErrorStillCallBack() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // With a rationale to show, the request ends as Denied with value 1, and the callback
        // still gets an empty token.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        assertEquals(listOf("[Analytics] notification_token {value=1, details=, extraDetails=Denied}"), request())
        assertEquals(listOf(""), tokens)

        tokens.clear()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Removing the active network makes the token fetch fail even with the permission granted;
        // the event then has value 2 and still reports Denied.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals("[Analytics] notification_token {value=2, details=, extraDetails=Denied}", request().last())
        assertEquals(listOf(""), tokens)
    }

    @Test
    fun aThrowingCallbackIsLogged() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationManager.tokenCallback = pellevan.saykit.SayKitNotificationTokenReceivedCallback { tokens += it; error("host failed") }
        runOnScope(components) { NotificationManager.requestPermission() }
        // Waits for an error log under the SDK's tag, which the callback's thrown error should
        // produce.
        repeat(400) { if (ShadowLog.getLogsForTag(LoggerImpl.TAG).none { it.type == Log.ERROR }) { idleMain(); Thread.sleep(5) } }
        assertTrue(ShadowLog.getLogsForTag(LoggerImpl.TAG).any { it.type == Log.ERROR && it.throwable?.message == "host failed" })
    }

    /**
     * The fields vary only by id, so two calls with the same id compare equal.
     */
    private fun notification(id: String) = Notification(id, "Title $id", null, "app://$id", null, false, "time", "60", 1L, null, null)

    @Test
    fun localNotificationsAreSavedLoadedAndDeleted() {
        val repository = components.notificationRepository
        runOnScope(components) {
            repository.save(notification("a"))
            repository.save(notification("b"))
            repository.delete("a")
        }
        // Loading through a new components instance shows the rows reached storage; only b is left
        // after a is deleted.
        assertEquals(listOf(notification("b")), runOnScope(components) { newComponents().notificationRepository.loadAll() })
    }

    @Test
    fun aTableThatDiffersFailsValidation() {
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("saykit_notifications").apply { parentFile!!.mkdirs() }, null).use {
            // Creates the notifications table ahead of the SDK with fewer columns than the model.
            it.execSQL("CREATE TABLE notifications (id TEXT NOT NULL PRIMARY KEY, title TEXT)")
        }
        val error = runOnScope(components) { runCatching { newComponents().notificationRepository.loadAll() }.exceptionOrNull() }
        // The failure message names the table and its entity class.
        assertTrue(error.toString(), error?.message.orEmpty().contains("notifications(pellevan.saykit.feature.notification.model.Notification)"))
    }
}
