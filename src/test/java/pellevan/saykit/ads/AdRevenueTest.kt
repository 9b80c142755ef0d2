/*
 * Robolectric tests of ad revenue data. They check how MaxAdData filters its waterfall, converts
 * revenue and serialises. They also check that revenue from shown rewarded ads builds up in a
 * persisted store that fresh components read back, and which TikTok manager paths skip, log or
 * fail. Tests change the shared config with setConfig, and resetConfig undoes it after each one.
 */
package pellevan.saykit.ads

import android.app.Activity
import com.applovin.impl.c3
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdRevenueTest {
    /**
     * Doubles every amount, so a reported 0.5 becomes 1.0.
     */
    private val doubling = object : RevenueCalculator {
        override fun calculate(revenue: Double, networkName: String?) = revenue * 2
    }

    @After
    fun restoreConfig() = resetConfig()

    /**
     * Only failed responses get an error, code 204.
     */
    private fun response(state: AdLoadState?, name: String) =
        MaxNetworkResponseInfo(state, true, 120, MaxError(204, "no fill").takeIf { state == AdLoadState.AD_LOAD_FAILED }, null, MaxMediatedNetworkInfo(name))

    @Test
    fun maxAdDataSnapshotsTheAd() {
        val waterfall = MaxAdWaterfallInfo(300, listOf(response(AdLoadState.AD_LOADED, "A"), response(AdLoadState.AD_LOAD_NOT_ATTEMPTED, "B"), response(AdLoadState.AD_LOAD_FAILED, "C"), response(null, "D")))
        val data = MaxAdData(c3(null, MaxAdFormat.REWARDED, "Net", 0.5, waterfall = waterfall), doubling, "fallback")
        assertEquals("fallback", data.adUnitId)
        // Of the four responses only the loaded A and the failed C remain; the not-attempted B and
        // the null-state D are dropped.
        assertEquals(listOf("A" to true, "C" to false), data.waterfall.responses.map { it.mediatedNetworkName to it.isLoaded })
        assertEquals(listOf(0, 204), data.waterfall.responses.map { it.errorCode })
        assertEquals(RevenueKey(BidderRegistry.Max, "Net", "REWARDED"), data.revenueData.key)
        assertEquals(1.0, data.revenueData.amount, 0.0)
        data.updateRevenue(0.25, "exact")
        // 0.25 through the doubling calculator gives 0.5.
        assertEquals(0.5, data.convertedRevenue, 0.0)
        val json = data.toJson(JsonOptions())
        assertEquals(300L, json["waterfall"].asJsonObject["latency_ms"].asLong)
        assertEquals("""{"format":"REWARDED","network":"Net"}""", json["payload"].asString)

        // A null calculator leaves convertedRevenue null, and no waterfall argument leaves
        // waterfall null.
        assertNull(MaxAdData(c3("u", MaxAdFormat.REWARDED, revenue = 0.5), null, null).convertedRevenue)
        assertNull(MaxAdData(c3("u", MaxAdFormat.REWARDED), null, null).waterfall)
        assertEquals(listOf("sp_offline_ad_id", "saypromo", null), AdOfflineData().let { listOf(it.adUnitId, it.networkName, it.adFormat) })
    }

    @Test
    fun paidMaxAdsAddUpInTheStoreAndSurviveARestart() {
        setConfig("""{"runtime":{"tiktok_ads_revenue":1},"ads_settings":{"max_rewarded_unit_id":"saykit-max-rewarded"}}""")
        val components = newComponents()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each load and show is followed by idling the main looper so its callbacks run.
        repeat(2) {
            components.maxRewardedLoader.requestLoad()
            idleMain()
            components.maxRewardedLoader.show(activity, null)
            idleMain()
        }
        val key = RevenueKey(BidderRegistry.Max, "AppLovin", "REWARDED")
        // Fresh components read the total back from preferences, so the two shows survive the
        // restart and add up to 0.02.
        assertEquals(0.02, newComponents().tikTokRevenueStore.revenues.value.let { it as Map<*, *> }[key] as Double, 1e-9)
    }

    @Test
    fun revenueBranches() {
        val components = newComponents()
        val manager = components.tikTokManager
        val ad = MaxAdData(c3("u", MaxAdFormat.REWARDED, revenue = 0.5), null, null)
        // The tiktok_ads_revenue runtime flag is not on yet, so nothing is stored.
        manager.onAdRevenue(ad)
        assertTrue((components.revenueStore.totals.value as Map<*, *>).isEmpty())

        setConfig("""{"runtime":{"tiktok_ads_revenue":1}}""")
        manager.onAdRevenue(MaxAdData(c3("u", MaxAdFormat.REWARDED, revenue = Double.NaN), null, null))
        assertTrue((components.revenueStore.totals.value as Map<*, *>).isEmpty())

        // With the session check on, even the valid ad stores nothing.
        manager.sessionCheckEnabled = true
        manager.onAdRevenue(ad)
        assertTrue((components.revenueStore.totals.value as Map<*, *>).isEmpty())

        // An infinite amount makes the send fail: it returns false and logs one sk_exception
        // event.
        assertFalse(manager.trackTikTokEvent(RevenueEvent(ad.revenueData.key, Double.POSITIVE_INFINITY), "US"))
        assertTrue(events("sk_exception").single().contains("[TikTokManager][send] failed"))

        manager.logInitError(3, "x")
        assertEquals("[Analytics] sk_error {details=[TikTokManager][init] code=3, message=x}", events("sk_error").single())

        // Corrupt JSON under the store's key loads as an empty map instead of throwing.
        components.preferences.edit().putString("tiktok_ad_revenues", "{not json").commit()
        assertTrue(newComponents().tikTokRevenueStore.revenues.value.let { it as Map<*, *> }.isEmpty())
    }
}
