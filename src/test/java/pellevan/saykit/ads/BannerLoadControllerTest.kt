/*
 * Tests of the banner load controller's passes over configured banner units, checked through its
 * log lines. start writes the units and runtime flags into the config, builds components, adds
 * debug ads and initialises the controller, and helpers read floors and fetch ids out of the logs.
 * The cases cover floor order, late units, timeouts whose late result still counts, loads
 * requested mid-pass, terminal failures, the extra floor and custom data.
 */
package pellevan.saykit.ads

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import kotlin.time.Duration.Companion.milliseconds

@RunWith(RobolectricTestRunner::class)
class BannerLoadControllerTest {

    @After
    fun restoreConfig() = resetConfig()

    /**
     * Messages logged under the SDK tag that contain part, in log order.
     */
    private fun logs(part: String) = ShadowLog.getLogsForTag(LoggerImpl.TAG).map { it.msg }.filter { it.contains(part) }

    /**
     * Takes the text between "floor=" and the next comma, so "...floor=5.0, isLate=false" gives
     * "5.0".
     */
    private fun fetchedFloors() = logs("[AdBannerLoadController][fetch]").map { it.substringAfter("floor=").substringBefore(",") }

    /** Starts the SDK with these banner units; debug ads switch on debug mediation. */
    private fun start(banners: String, runtime: String = "{}", vararg debugAds: DebugAdEntry): SdkComponents {
        // Debug mediation is switched on when debug ads are given or a unit id contains "debug".
        val debugMediation = if (debugAds.isNotEmpty() || banners.contains("debug")) 1 else 0
        setConfig("""{"banners":{"banner":$banners},"runtime":$runtime,"config":{"debug_mediation":$debugMediation}}""")
        return newComponents().apply {
            this.debugAds += debugAds
            runOnScope(this) { bannerLoadController.initIfNeeded("amazon-ad-id") }
        }
    }

    @Test
    fun aPassLoadsEachUnitOverItsFloors() {
        val components = start("""[{"id":"unit-a","floors":[5.0,1.0],"required":true},{"id":"unit-b","late":true}]""")
        assertTrue(runOnScope(components) { components.bannerLoadController.loadMissingBanners() })
        // unit-a is fetched at 5.0 and then at 1.0, where it loads; unit-b has no floors and is
        // fetched once with floor null.
        assertEquals(listOf("5.0", "1.0", "null"), fetchedFloors())
        assertEquals(listOf("0", "1", "2"), logs("[AdBannerLoadController][fetch]").map { it.substringAfter("fetchId=") })
        assertEquals(1, logs("adUnitId=unit-a, floor=1.0, isLate=false, result=Success").size)
        assertEquals(1, logs("[Late] adUnitId=unit-b, floor=null, isLate=false, result=Success").size)
    }

    @Test
    fun aTimeoutKeepsTheLateResult() {
        // The 50 ms max_load_time is shorter than the debug ad's 300 ms delay, so this pass times
        // out.
        val components = start("""[{"id":"debug-a","required":true,"max_load_time":50}]""", "{}", DebugAdEntry("Net", "c1", 1.0, delay = 300.milliseconds))
        val controller = components.bannerLoadController
        assertFalse(runOnScope(components) { controller.loadMissingBanners() })
        assertEquals(1, logs("Timeout: adUnitId=debug-a").size)
        // Passes made while the timed-out attempt still runs skip the unit; its late banner then counts.
        var loaded = false
        // Up to 200 passes about 5 ms apart, which leaves time for the 300 ms load to finish.
        repeat(200) { if (!loaded) loaded = runOnScope(components) { controller.loadMissingBanners() }.also { Thread.sleep(5) } }
        assertTrue(loaded)
        assertEquals(1, logs("isLate=true, result=Success").size)
        // Only one fetch is logged, so the later passes started no new attempt.
        assertEquals(1, fetchedFloors().size)
    }

    @Test
    fun aLoadRequestedDuringAPassRunsAnotherPass() {
        // A no-fill after 100 ms keeps the first pass waiting long enough for the second request.
        val noFill = DebugAdEntry("Net", "c1", 1.0, isLoadSuccess = false, loadErrorCode = 204, delay = 100.milliseconds)
        val controller = start("""[{"id":"debug-a"}]""", "{}", noFill).bannerLoadController
        controller.loadIfNeeded()
        // The second call lands while the first pass waits on its fetch.
        repeat(100) { if (fetchedFloors().isEmpty()) Thread.sleep(10) }
        controller.loadIfNeeded()
        repeat(100) { if (fetchedFloors().size < 2) Thread.sleep(10) }
        // The request made mid-pass led to exactly one more pass, hence two fetches.
        assertEquals(2, fetchedFloors().size)
    }

    @Test
    fun aTerminalFailureEndsTheFloors() {
        val components = start("""[{"id":"debug-a","floors":[3.0,2.0,1.0]}]""")
        assertTrue(runOnScope(components) { components.bannerLoadController.loadMissingBanners() })
        // The failure at 3.0 ends the unit's floors, so 2.0 and 1.0 are never tried.
        assertEquals(listOf("3.0"), fetchedFloors())
    }

    @Test
    fun extraFloorFollowsAStopRetryFailure() {
        val noFill = DebugAdEntry("Net", "c1", 1.0, isLoadSuccess = false, loadErrorCode = 204)
        val components = start("""[{"id":"debug-a","floors":[2.0],"rt":{"extra_floor":0.5}}]""", "{}", noFill)
        runOnScope(components) { components.bannerLoadController.loadMissingBanners() }
        runOnScope(components) { components.bannerLoadController.loadMissingBanners() }
        // The first pass tries only 2.0; the second tries 2.0 again and then the extra floor 0.5.
        assertEquals(listOf("2.0", "2.0", "0.5"), fetchedFloors())
    }

    @Test
    fun customDataCarriesOnlyTheImpressionIdWhenOnlyItIsOn() {
        val components = start("""[{"id":"debug-a"}]""", """{"banner_imp_cd_id":1}""", DebugAdEntry("Net", "c1", 1.0))
        runOnScope(components) { components.bannerLoadController.loadMissingBanners() }
        val customData = logs("[DebugAdBannerLoader][load]").single().substringAfter("customData=").removeSuffix(")")
        // Every field is empty except a 16-character lowercase alphanumeric field and a final
        // 36-character UUID-shaped id.
        assertTrue(customData, Regex("v2;;;;;[a-z0-9]{16};;;[0-9a-f-]{36}").matches(customData))
        // Index 14 of a UUID string holds its version digit, and '4' marks a random UUID.
        assertEquals('4', customData.substringAfterLast(";")[14])
    }
}
