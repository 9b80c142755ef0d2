/*
 * Robolectric tests of two banner loaders that share one components instance. A debug loader
 * serves its entries in order and builds a clickable text view. A native loader fills a layout and
 * sizes its media view from the ad's aspect ratio. The checks also follow the no-fill tracker
 * flags that each result sets.
 */
package pellevan.saykit.ads

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.R

@RunWith(RobolectricTestRunner::class)
class BannerLoadersTest {
    private val components = newComponents()

    /**
     * A debug loader for unit "debug-unit" that serves the given entries in order.
     */
    private fun debugLoader(vararg ads: DebugAdEntry) = DebugAdBannerLoader("debug-unit", AdType.Banner, AdMediation.Debug, ads.toList(), components)

    @Test
    fun debugLoaderServesTheListAndItsViewEmitsClicks() {
        val loader = debugLoader(DebugAdEntry("TestNet", "c1", 1.5), DebugAdEntry("TestNet", "c2", 1.0, isLoadSuccess = false, loadErrorCode = 204))
        val first = runOnScope(components) { loader.initIfNeeded(); loader.load(AdBannerLoadOptions(floor = 2f)) } as AdLoadSuccess
        val banner = first.banner as DebugAdBanner
        assertEquals("DEBUG BANNER", banner.view.findViewById<TextView>(R.id.sk_debug_ad_banner_title)!!.text.toString())
        assertEquals("cpm: 1.5 | TestNet | floor: 2.0 | cr: c1 | rep: 0", banner.view.findViewById<TextView>(R.id.sk_debug_ad_banner_info)!!.text.toString())
        // The successful debug load sets webFilled, and the failed second load below clears it.
        assertTrue(components.noFillTracker.webFilled.value)

        val clicks = mutableListOf<Any?>()
        // Unconfined starts the collector at once, so it is subscribed before the click.
        components.scope.launch(Dispatchers.Unconfined) { banner.clickFlow.collect { clicks += it } }
        banner.view.performClick()
        assertEquals(listOf(banner.ad), clicks)

        // The next entry, c2, is set to fail with code 204.
        val second = runOnScope(components) { loader.load(AdBannerLoadOptions()) } as AdLoadFailure
        assertEquals(204, second.error.code)
        assertFalse(components.noFillTracker.webFilled.value)
    }

    @Test
    fun debugLoaderBranches() {
        val empty = debugLoader()
        // Loading before initIfNeeded throws IllegalStateException.
        val error = runOnScope(components) { runCatching { empty.load(AdBannerLoadOptions()) }.exceptionOrNull() }
        assertTrue(error is IllegalStateException)
        // Once initialised, an empty list yields a failure with code -666 instead of throwing.
        assertEquals(-666, (runOnScope(components) { empty.initIfNeeded(); empty.load(AdBannerLoadOptions()) } as AdLoadFailure).error.code)

        val loader = debugLoader(DebugAdEntry("TestNet", "c1", 1.5))
        val banner = (runOnScope(components) { loader.initIfNeeded(); loader.load(AdBannerLoadOptions()) } as AdLoadSuccess).banner
        val parent = FrameLayout(components.context).apply { addView(banner.view) }
        // destroy detaches the view, leaving the parent with no children.
        banner.destroy()
        assertNull(banner.view.parent)
        assertEquals(0, parent.childCount)
    }

    @Test
    fun nativeLoaderLoadsIntoTheLayoutAndSizesTheMedia() {
        val loader = NativeBannerLoader("native-unit", AdType.Native, components)
        val result = runOnScope(components) { loader.initIfNeeded(); loader.load(AdBannerLoadOptions(floor = 1f, customData = "cd")) }
        val ad = (result as AdLoadSuccess).banner
        assertEquals("native-unit", ad.ad.adUnitId)
        // 50 px high at the ad's 1.5 aspect ratio.
        assertEquals(75, ad.view.findViewById<View>(R.id.sk_native_media_content_view)!!.layoutParams.width)
        assertTrue(components.noFillTracker.hasFill.value)

        // A 5.0 floor gives a 204 failure here, and hasFill goes back to false.
        val failed = runOnScope(components) { loader.load(AdBannerLoadOptions(floor = 5f)) }
        assertEquals(204, (failed as AdLoadFailure).error.code)
        assertFalse(components.noFillTracker.hasFill.value)
    }
}
