/*
 * Tests how AdMediationConfigStore is built from the remote config at start, how a later config
 * change updates it live, and how its apply steps report changes as analytics events. Each test
 * sets a config with setConfig and builds fresh components; the @After hook restores the default
 * because the config is shared state. Banner loads are checked through the log lines that
 * DebugAdBannerLoader writes.
 */
package pellevan.saykit.ads

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MediationConfigTest {
    @After
    fun restoreConfig() = resetConfig()

    /**
     * Keeps only DebugAdBannerLoader's load lines, in the order they were logged.
     */
    private fun loads() = ShadowLog.getLogsForTag(LoggerImpl.TAG).map { it.msg }.filter { it.startsWith("[DebugAdBannerLoader][load]") }

    @Test
    fun theStartBuildsTheStoreFromTheRemoteConfigAndALiveConfigUpdatesIt() {
        // The Amazon ids carry spaces and the inplay id is blank, and the two loader groups
        // overlap on B; the assertions below show the trimmed ids, a null inplay id and the merged
        // list A, B, C.
        setConfig(
            """{"config":{"debug_mediation":1},"banners":{"banner":[{"id":"u1","amazon":{"enabled":true}},{"id":"u2"}]},
            "mediation":{"amazon_aps_enabled":1,"amazon_aps_app_id":" app ","amazon_aps_banner_slot_id":" slot-b ","inplay_id":"  ",
            "mediation":"[[{\"type\":\"A\"},{\"type\":\"B\"}],[{\"type\":\"B\"},{\"type\":\"C\"}]]","rewardedBaseLoaders":["r1"]}}""",
        )
        val components = newComponents()
        components.debugAds += DebugAdEntry("Net", "c1", 1.0)
        val controller = components.bannerLoadController
        runOnScope(components) { controller.initIfNeeded("amazon-ad-id") }
        assertTrue(runOnScope(components) { controller.loadMissingBanners() })
        // Only u1 enables Amazon, so only its load carries a bid, built from the trimmed banner
        // slot id and a 320x50 size.
        assertEquals(
            listOf(
                "[DebugAdBannerLoader][load] adUnitId=u1 type=Banner options=AdBannerLoadOptions(floor=null, amazonBid=AmazonBidResponse(response=bid:slot-b:320x50), customData=null)",
                "[DebugAdBannerLoader][load] adUnitId=u2 type=Banner options=AdBannerLoadOptions(floor=null, amazonBid=null, customData=null)",
            ),
            loads(),
        )
        val config = components.mediationConfigStore.config
        assertEquals(listOf("A", "B", "C"), config.loaders)
        assertEquals("app", config.amazonApsAppId)
        assertNull(config.inplay.id)

        (components.analytics as DebugAnalytics).minLevel = LogLevel.Debug
        // The config object read above is not fetched again, so these checks show that the same
        // object is changed in place by the new config.
        setConfig("""{"live":{"bannerLoaders":["b2"],"rewardedBaseLoaders":["r2"],"rewardedFetch":["max"]},"post_bid_force_try":{"rewarded":3}}""")
        assertEquals(listOf("b2"), config.banner.bannerUnits)
        assertEquals(listOf("r2"), config.rewarded.baseLoaders)
        // Each event carries the old and new units as JSON, with null for a list that was never
        // set.
        assertEquals("""[Analytics] sk_live_banner_units {level=Debug, details={"banner":null,"native":null}, extraDetails={"banner":["b2"],"native":null}}""", events("sk_live_banner_units").single())
        assertEquals("""[Analytics] sk_live_fetch {level=Debug, details={"int_fetch":null,"rew_fetch":["max"]}}""", events("sk_live_fetch").single())
        assertEquals("[Analytics] sk_post_bid_force_try {rewarded=3}", events("sk_post_bid_force_try").single())
    }

    @Test
    fun rulesOfTheApplySteps() {
        val store = newComponents().mediationConfigStore
        store.applyBannerUnits(listOf("u1"), null)
        // Applying the same units twice reports only once.
        store.applyBannerUnits(listOf("u1"), null)
        assertEquals(1, events("sk_live_banner_units").size)

        // A default PostBidForceTry reports nothing.
        store.applyForceTry(PostBidForceTry())
        assertTrue(events("sk_post_bid_force_try").isEmpty())

        store.applyBannerNetworkSettings(listOf(AdBannerNetworkConfig(networks = listOf("applovin"), bannerRefreshTimeout = 5, nativeMinRefreshTimeout = 5)))
        // A refresh timeout of 5 s, under 10 s, raises an sk_warning naming the network.
        assertEquals(listOf("[Analytics] sk_warning {message=[AdMediationConfigStore] banner_network_settings applovin: bnr_rt=5s is less than 10s}"), events("sk_warning"))

        store.applyPostBid(PostBidState(enabled = 1), null)
        // Only the interstitial state was given, so rewarded is null in the to-state.
        assertEquals(
            """[Analytics] sk_post_bid_state {from={"interstitial":{"enabled":0},"rewarded":{"enabled":0}}, to={"interstitial":{"enabled":1},"rewarded":null}}""",
            events("sk_post_bid_state").single(),
        )
    }

    @Test
    fun bannerNetworkConfigMatchesAndPicksTimeouts() {
        // AppLovinExchange and App both match under Max, while a blank name, another mediation, or
        // a config with no mediations listed do not.
        val config = AdBannerNetworkConfig(networks = listOf("", "applovin"), mediations = listOf(AdMediation.Max), bannerRefreshTimeout = 30, nativeMinCpm = 2)
        assertTrue(config.matches("AppLovinExchange", AdMediation.Max))
        assertTrue(config.matches("App", AdMediation.Max))
        assertFalse(config.matches(" ", AdMediation.Max))
        assertFalse(config.matches("applovin", AdMediation.AdMob))
        assertFalse(AdBannerNetworkConfig(networks = listOf("applovin")).matches("applovin", AdMediation.Max))
        // Banner timeouts take the banner refresh value, and native ones take the native minimum
        // CPM.
        assertEquals(AdBannerConfig.Timeouts(30, null, null), config.toTimeouts(false))
        assertEquals(AdBannerConfig.Timeouts(null, null, 2), config.toTimeouts(true))
    }
}
