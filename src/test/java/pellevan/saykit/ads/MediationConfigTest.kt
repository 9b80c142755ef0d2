package pellevan.saykit.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediationConfigTest {
    private val components = newComponents()
    private val store = components.mediationConfigStore

    private fun build() = store.buildConfig(
        ConfigPayload(debug_mediation = 1),
        MediationPayload(
            amazon_aps_enabled = 1, amazon_aps_app_id = " app ", amazon_aps_inter_slot_id = " inter ",
            amazon_aps_banner_slot_id = "banner", amazon_aps_banner_leader_slot_id = "leader", inplay_id = "  ",
            mediation = """[[{"type":"A"},{"type":"B"}],[{"type":"B"},{"type":"C"}]]""",
            bannerLoaders = listOf("u1"), rewardedBaseLoaders = listOf("r1"),
        ),
    )

    @Test
    fun buildThenALiveFetchOverridesOnlyWhatItCarries() {
        (components.analytics as DebugAnalytics).minLevel = LogLevel.Debug
        build()
        val config = store.config
        assertEquals(listOf("A", "B", "C"), config.loaders)
        assertEquals("inter", config.interstitial.amazonSlotId)
        assertEquals("banner", config.banner.amazonSlotId)
        assertNull(config.inplay.id)
        assertEquals("app", config.amazonApsAppId)
        assertTrue(config.debugMediation)

        store.applyFetchResponse(FetchResponse(rewardedBaseLoaders = listOf("r2"), rewardedFetch = listOf(1)))
        assertEquals(listOf("r2"), config.rewarded.baseLoaders)
        assertEquals(listOf("u1"), config.banner.bannerUnits)
        assertEquals(
            """[Analytics] sk_live_ad_unit {level=Debug, details={"interstitial_loaders":null,"rewarded_loaders":["r1"]}, extraDetails={"interstitial_loaders":null,"rewarded_loaders":["r2"]}}""",
            events("sk_live_ad_unit").last(),
        )
        assertEquals("""[Analytics] sk_live_fetch {level=Debug, details={"int_fetch":null,"rew_fetch":[1]}}""", events("sk_live_fetch").single())
    }

    @Test
    fun rulesOfTheApplySteps() {
        build()
        store.applyBannerUnits(listOf("u1"), null)
        assertEquals(1, events("sk_live_banner_units").size)

        store.applyForceTry(PostBidForceTry())
        store.applyForceTry(PostBidForceTry(interstitial = 2))
        assertEquals(listOf("[Analytics] sk_post_bid_force_try {interstitial=2}"), events("sk_post_bid_force_try"))

        store.applyBannerNetworkSettings(listOf(AdBannerNetworkConfig(networks = listOf("applovin"), bannerRefreshTimeout = 5, nativeMinRefreshTimeout = 5)))
        assertEquals(listOf("[Analytics] sk_warning {message=[AdMediationConfigStore] banner_network_settings applovin: bnr_rt=5s is less than 10s}"), events("sk_warning"))

        store.applyPostBid(PostBidState(enabled = 1), null)
        assertEquals(
            """[Analytics] sk_post_bid_state {from={"interstitial":{"enabled":0},"rewarded":{"enabled":0}}, to={"interstitial":{"enabled":1},"rewarded":null}}""",
            events("sk_post_bid_state").single(),
        )
    }

    @Test
    fun bannerNetworkConfigMatchesAndPicksTimeouts() {
        val config = AdBannerNetworkConfig(networks = listOf("", "applovin"), mediations = listOf(AdMediation.Max), bannerRefreshTimeout = 30, nativeMinCpm = 2)
        assertTrue(config.matches("AppLovinExchange", AdMediation.Max))
        assertTrue(config.matches("App", AdMediation.Max))
        assertFalse(config.matches(" ", AdMediation.Max))
        assertFalse(config.matches("applovin", AdMediation.AdMob))
        assertFalse(AdBannerNetworkConfig(networks = listOf("applovin")).matches("applovin", AdMediation.Max))
        assertEquals(AdBannerConfig.Timeouts(30, null, null), config.toTimeouts(false))
        assertEquals(AdBannerConfig.Timeouts(null, null, 2), config.toTimeouts(true))
    }
}
