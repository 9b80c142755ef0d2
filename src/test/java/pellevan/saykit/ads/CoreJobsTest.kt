/*
 * Covers several small SDK services, each built fresh from newComponents: the JWT signer, the
 * LogHelper event filters, the experiment device id store and the device state monitor. Results
 * are read back from the analytics events and log lines that ShadowLog captures, and from the
 * java-jwt verifier.
 */
package pellevan.saykit.ads

import android.content.Intent
import android.os.PowerManager
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {

    @Test
    fun jwtSignerSignsAPayloadThatVerifiesWithTheSameSecret() {
        val token = newComponents().jwtSigner.signPayload("""{"user":"u1","level":3}""")
        // Verifying with the java-jwt library checks the HS256 signature and that the payload's
        // JSON fields become claims with their types kept, such as level staying an int.
        val decoded = JWT.require(Algorithm.HMAC256("YOUR_JWT_SECRET")).build().verify(token)
        assertEquals("HS256", decoded.algorithm)
        assertEquals("u1", decoded.getClaim("user").asString())
        assertEquals(3, decoded.getClaim("level").asInt())
        // The signer also logs the payload it signs.
        assertTrue(ShadowLog.getLogsForTag(LoggerImpl.TAG).any { it.msg.contains("data={\"user\":\"u1\"") })
        // The secret is a setting: a host that sets its own signs with it.
        setConfig("""{"settings":{"jwt_secret":"host-secret"}}""")
        // The config is shared by every test in the process, so resetConfig sits in finally to
        // restore the default even when the check fails.
        try {
            val hostToken = newComponents().jwtSigner.signPayload("""{"user":"u2"}""")
            assertEquals("u2", JWT.require(Algorithm.HMAC256("host-secret")).build().verify(hostToken).getClaim("user").asString())
        } finally {
            resetConfig()
        }
    }

    @Test
    fun logHelperMasksDropWhatTheCommentsSay() {
        val analytics = newComponents().analytics
        // Mask 2 drops the exception message, and a null exception has no message to add; the
        // place is kept in all three events.
        LogHelper.logException(analytics, "place", IllegalStateException("boom"), 0)
        LogHelper.logException(analytics, "masked", IllegalStateException("boom"), 2)
        LogHelper.logException(analytics, "none", null, 0)
        assertEquals(listOf("{details=place, extraDetails=boom}", "{details=masked}", "{details=none}"),
            events("sk_exception").map { it.substringAfter("sk_exception ") })

        // The expected events below show which fields each of these masks lets through.
        LogHelper.logDebug(analytics, "dbg", 7L, 8L, "a", "b", 0x120)
        LogHelper.logVerbose(analytics, "vrb", "a", "b", 0x200)
        assertEquals("{level=Debug, value2=8, extraDetails=b}", events("dbg").single().substringAfter("dbg "))
        assertEquals("{level=Verbose, details=a}", events("vrb").single().substringAfter("vrb "))
    }

    @Test
    fun experimentDeviceIdIsStoredAndReportedOnlyOnAChange() {
        val store = newComponents().experimentDeviceIdStore
        store.updateDeviceId("edid-1")
        // Storing the same id again must not report a second sk_edid_update event.
        store.updateDeviceId("edid-1")
        assertEquals(listOf("[Analytics] sk_edid_update {details=edid-1, extraDetails=}"), events("sk_edid_update"))
        // A new components instance reads the id back, so the stored value outlives the store that
        // wrote it.
        assertEquals("edid-1", newComponents().experimentDeviceIdStore.deviceId)
    }

    @Test
    fun deviceStateMonitorReportsSaveModeAndThermalChanges() {
        val components = newComponents()
        val app = RuntimeEnvironment.getApplication()
        val powerManager = app.getSystemService(PowerManager::class.java)
        shadowOf(powerManager).setIsPowerSaveMode(true)
        app.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        shadowOf(powerManager).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        // Idling the main looper runs the pending main-thread work, including delivery of the
        // broadcast, before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(listOf("[Analytics] sk_save_mode {details=save_mode_enabled}"), events("sk_save_mode"))
        // THERMAL_STATUS_SEVERE is 3 in the Android API, which the event carries both as its value
        // and in extraDetails.
        assertEquals(listOf("[Analytics] sk_thermal_state {value=3, details=severe, extraDetails=thermal_status=3}"), events("sk_thermal_state"))
        assertEquals("severe", components.deviceStateMonitor.lastThermalState)
    }
}
