/*
 * Loads one native ad through the AppLovin MAX native ad loader and returns it as a banner result.
 * initIfNeeded creates the loader once and registers listeners that push load results, clicks and
 * revenue into one shared flow, so it must run before load. load sets extras, builds a phone or
 * tablet view, starts the request as it subscribes to that flow and waits for the first load
 * result. It then records fill on the no-fill tracker and, on success, sizes the media view and
 * wraps the ad with revenue and click flows taken from the same shared flow.
 */
package pellevan.saykit.ads

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import pellevan.saykit.R
import pellevan.shared.util.getAsString
import pellevan.shared.util.isTablet
import kotlin.math.roundToInt

internal class NativeBannerLoader(
    private val adUnitId: String,
    private val bannerType: BannerType,
    private val delegate: AdDependencies,
) : BannerAdLoader,
    AdDependencies by delegate {

    /**
     * Set once by initIfNeeded and reused by every later load, so the listeners and extras stay on
     * one loader.
     */
    private var nativeLoader: MaxNativeAdLoader? = null
    private var initialized = false
    /**
     * Written by the load listeners: the media aspect ratio of the latest loaded ad, or null after
     * a failure; the success branch of load reads it to size the media view.
     */
    private var aspectRatio: Float? = null
    /**
     * Holds the request most recently passed to load.
     */
    private var lastRequest: BannerLoadRequest? = null

    // Load results, revenue and click events reported by the native ad loader
    private val loadEvents = MutableSharedFlow<Any>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Later calls return at once, because initialized is set only after the loader has been
     * stored.
     */
    override suspend fun initIfNeeded() {
        if (initialized) return
        delegate.logger().log("[MaxBannerNativeLoader][initIfNeeded] adUnitId=$adUnitId, bannerType=$bannerType")

        val loader = MaxNativeAdLoader(adUnitId)
        // The listeners are registered inside a coroutine on the delegate's scope, so registration
        // may finish after this method returns.
        delegate.scope().launch {
            loader.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                    // The ratio is stored before the result is emitted, so load already sees it
                    // when the success branch runs.
                    aspectRatio = ad.nativeAd?.mediaContentAspectRatio
                    loadEvents.tryEmit(LoadSuccess(LoadedNativeAd(ad)))
                }

                // This parameter shadows the class's adUnitId inside the callback.
                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    aspectRatio = null
                    loadEvents.tryEmit(LoadFailure(AdError(error.code, error.message)))
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    loadEvents.tryEmit(NativeAdEvent.Click(ad))
                }
            })
            loader.setRevenueListener { ad ->
                loadEvents.tryEmit(NativeAdEvent.Revenue(ad))
            }
        }

        nativeLoader = loader
        initialized = true
    }

    override suspend fun load(request: BannerLoadRequest): BannerLoadResult {
        // Precondition: initIfNeeded must have completed, or load throws IllegalStateException.
        check(initialized) { "[MaxBannerNativeLoader] Loader is not initialized. Call initIfNeeded() first" }
        val loader = nativeLoader ?: error("Loader is not initialized")

        lastRequest = request
        // The value is null when the request has no price floor.
        val extras = mapOf("jC7Fp" to request.priceFloor?.getAsString())
        // Only the two Amazon bid types produce local extras; any other value, including null,
        // sets none.
        val localExtras = when (val amazonBid = request.amazonBid) {
            is AmazonBidError -> mapOf("amazon_ad_error" to amazonBid.error)
            is AmazonBidResponse -> mapOf("amazon_ad_response" to amazonBid.response)
            else -> null
        }

        delegate.logger().log("[MaxBannerNativeLoader][load] adUnitId=$adUnitId, type=$bannerType, extras=$extras, localExtras=$localExtras")

        val context = delegate.context

        // Tablets get the leader layout, other devices the banner layout, and both use the same
        // view ids below.
        val layoutId = if (context.isTablet()) R.layout.sk_ad_native_leader_view else R.layout.sk_ad_native_banner_view
        val viewBinder = MaxNativeAdViewBinder.Builder(layoutId)
            .setAdvertiserTextViewId(R.id.sk_native_advertiser_text_view)
            .setTitleTextViewId(R.id.sk_native_title_text_view).setBodyTextViewId(R.id.sk_native_body_text_view)
            .setCallToActionButtonId(R.id.sk_native_cta_button).setIconImageViewId(R.id.sk_native_icon_image_view)
            .setOptionsContentViewGroupId(R.id.sk_native_options_view)

        delegate.configProvider()
        // The media content view is bound only while this flag is on; otherwise the ad shows no
        // media.
        if (FeatureFlags.isEnabled(ConfigHolder.config.ads_settings.bannerMediaContentEnabled)) {
            viewBinder.setMediaContentViewGroupId(R.id.sk_native_media_content_view)
        }

        val adView = MaxNativeAdView(viewBinder.build(), context)

        extras.forEach { (k, v) ->
            loader.setExtraParameter(k, v)
        }
        localExtras?.forEach { (k, v) ->
            loader.setLocalExtraParameter(k, v)
        }
        request.customData?.let {
            loader.setCustomData(it)
        }

        // The ad is requested once the result collector is subscribed
        val loadState = loadEvents.onSubscription {
            // The ad is requested inside onSubscription so the result cannot be emitted before the
            // collector listens: the shared flow keeps no replay, and an early event would be
            // lost, leaving first() waiting.
            loader.loadAd(adView)
        }.filterIsInstance<LoadResult<*>>().first()

        // Click and revenue events that arrive first are filtered out, so only a load result ends
        // the wait.
        return when (loadState) {
            is LoadFailure -> {
                // Failure marks the shared tracker as having no fill before the error is returned.
                val tracker = delegate.bannerNoFillTracker() as BannerNoFillTrackerImpl
                tracker.dependencies.logger().log("[AdBannerNoFillTracker][nativeError]")
                tracker.hasFill.value = false
                BannerLoadFailed(loadState.error)
            }

            is LoadSuccess<*> -> {
                val tracker = delegate.bannerNoFillTracker() as BannerNoFillTrackerImpl
                tracker.dependencies.logger().log("[AdBannerNoFillTracker][nativeLoaded]")
                tracker.hasFill.value = true

                delegate.configProvider()
                // Resizing applies only on phones with media content enabled, which matches the
                // layout chosen above.
                if (FeatureFlags.isEnabled(ConfigHolder.config.ads_settings.bannerMediaContentEnabled) && !context.isTablet()) {
                    val media = adView.findViewById<View?>(R.id.sk_native_media_content_view)
                    media?.let {
                        it.layoutParams?.let { layoutParams ->
                            // Media width follows the ad's aspect ratio, 1.91:1 when it is unknown
                            val ratio = (aspectRatio ?: 1.91f).takeIf { ar -> ar > 0f } ?: 1.91f
                            val height = context.resources.getDimensionPixelSize(R.dimen.sk_ad_native_banner_height)
                            val maxWidth = context.resources.getDimensionPixelSize(R.dimen.sk_ad_media_max_width)

                            // For example, a height of 50 px and the default ratio 1.91 gives
                            // 95.5, rounded to 96, then capped at the max width dimension.
                            val desiredWidth = (height * ratio).roundToInt()
                            layoutParams.width = minOf(desiredWidth, maxWidth)
                            it.layoutParams = layoutParams
                        }
                    }
                }

                val loadedAd = loadState.value as LoadedNativeAd
                // These flows are cold: each collection subscribes to the shared flow only then,
                // so it sees just later events, including events from later loads on this same
                // loader.
                val revenueEvents = loadEvents.filterIsInstance<NativeAdEvent.Revenue>()
                val revenues = flow {
                    revenueEvents.collect { emit(it.ad) }
                }
                val clickEvents = loadEvents.filterIsInstance<NativeAdEvent.Click>()
                val clicks = flow {
                    clickEvents.collect { emit(it.ad) }
                }
                BannerLoaded(
                    NativeBannerAd(loadedAd, revenues, clicks, bannerType, adView, this, loader)
                )
            }
        }
    }

    /**
     * Event types carried on the same flow as the LoadResult values, told apart by
     * filterIsInstance.
     */
    private sealed interface NativeAdEvent {
        class Revenue(val ad: MaxAd) : NativeAdEvent

        class Click(val ad: MaxAd) : NativeAdEvent
    }
}
