/*
 * Tests the AdMob and MAX rewarded loaders: loading, the ready state, showing an ad on a real
 * activity and reporting the reward. The AdMob loader reports to an AdCallback that records calls
 * in order, while the MAX loader emits AdEventMessage values on its events flow.
 */
package pellevan.saykit.ads

import android.app.Activity
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.android.gms.ads.AdRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedLoadersTest {
    private val components = newComponents()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reported = mutableListOf<String>()
    private val callback = object : AdCallback {
        override fun onRewarded(type: String, amount: Int) { reported += "reward $type $amount" }
        override fun onClosed() { reported += "closed" }
    }

    @Test
    fun adMobLoadsThenShowsAndReportsTheReward() {
        val loader = components.adMobRewardedLoader
        runOnScope(components) { loader.load(AdRequest.Builder().build()) }
        // A loaded ad is not ready until a callback is set.
        assertFalse(loader.isReady())
        loader.callback = callback
        assertTrue(loader.isReady())
        runOnScope(components) { loader.show(activity) }
        assertEquals(listOf("reward reward 1", "closed"), reported)
        // Showing uses up the ad, so the loader no longer holds one.
        assertNull(loader.rewardedAd)
        assertEquals("AdMobRewardedLoader" to AdType.Rewarded, loader.getLoaderName() to loader.getAdType())
    }

    @Test
    fun maxLoadsShowsAndEmitsTheReward() {
        val loader = components.maxRewardedLoader
        val messages = mutableListOf<AdEventMessage>()
        // Unconfined starts collecting at once on this thread, before the load is requested.
        components.scope.launch(Dispatchers.Unconfined) { loader.events.collect { messages += it } }
        loader.requestLoad()
        idleMain()
        assertTrue(loader.isReady())
        loader.show(activity, "level_end")
        idleMain()
        assertEquals("onUserRewarded", messages.single().event.name)
        assertEquals("saykit-max-rewarded", messages.single().event.data.ad.adUnitId)
        // After a show the loader is not ready again until another load.
        assertFalse(loader.isReady())
    }

    @Test
    fun maxSettersBeforeInitializeAreDroppedAndTheFirstInitializeStays() {
        val loader = MaxRewardedAdLoader("unit-a", LoaderParams(components))
        // A setter called before initialize has no ad to act on, so the parameter is not kept.
        loader.setExtraParameter("k", "v")
        assertFalse(loader.isReady())
        loader.initialize("unit-a")
        val first = loader.rewardedAd
        loader.initialize("unit-b")
        // A second initialize with another unit keeps the first ad.
        assertSame(first, loader.rewardedAd)
        assertSame(MaxRewardedAd.getInstance("unit-a"), loader.rewardedAd)
        assertTrue(loader.rewardedAd.extraParameters.isEmpty())
    }
}
