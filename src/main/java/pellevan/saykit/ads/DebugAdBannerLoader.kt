/*
 * Serves scripted debug ads in place of a real network. Each load takes the next entry from a
 * DebugAdQueue, waits its delay, and returns either an AdLoadFailure or an AdLoadSuccess wrapping
 * a DebugAdBanner with a placeholder view. initIfNeeded must run before load, which otherwise
 * throws. Every outcome also sets the no-fill tracker's native or web filled flag, false on
 * failure and true on success, chosen by whether the ad type is native.
 */
package pellevan.saykit.ads

import kotlin.time.Duration
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import pellevan.shared.util.isTablet

internal class DebugAdBannerLoader(
    private val adUnitId: String,
    private val adType: AdBannerType,
    private val mediation: AdMediation,
    ads: List<DebugAdEntry>,
    private val delegate: AdBannerLoaderDependencies,
) : AdBannerLoaderDependencies by delegate, AdBannerLoader {

    /**
     * Shared across loads; its repeatCount appears in each debug view's description.
     */
    private val candidates = DebugAdQueue(ads)

    private var initialized: Boolean = false

    override suspend fun initIfNeeded() {
        if (initialized) return
        logger.log("[DebugAdBannerLoader][initIfNeeded] adUnitId=$adUnitId type=$adType mediation=$mediation")
        initialized = true
    }

    override suspend fun load(options: AdBannerLoadOptions): Any {
        if (!initialized) {
            throw IllegalStateException("Loader is not initialized")
        }

        logger.log("[DebugAdBannerLoader][load] adUnitId=$adUnitId type=$adType options=$options")

        // A null entry means there is nothing to serve; the failure carries code -666 and sets the
        // matching fill flag to false.
        val ad = candidates.next()
            ?: return AdLoadFailure(DebugAdBannerError(adUnitId, mediation, -666, "Empty debug ads list")).also {
                if (adType.isNative()) {
                    val tracker = noFillTracker as AdBannerNoFillTrackerImpl
                    tracker.dependencies.logger.log("[AdBannerNoFillTracker][nativeError]")
                    tracker.nativeFilled.value = false
                } else {
                    val tracker = noFillTracker as AdBannerNoFillTrackerImpl
                    tracker.dependencies.logger.log("[AdBannerNoFillTracker][webError]")
                    tracker.webFilled.value = false
                }
            }
        // Simulates network latency; a zero or negative delay skips suspension.
        if (ad.delay > Duration.ZERO) {
            delay(ad.delay)
        }
        // Entries flagged as load failures return their own loadErrorCode and never build a view.
        if (!ad.isLoadSuccess) {
            return AdLoadFailure(DebugAdBannerError(adUnitId, mediation, ad.loadErrorCode, "debug_ad_error")).also {
                if (adType.isNative()) {
                    val tracker = noFillTracker as AdBannerNoFillTrackerImpl
                    tracker.dependencies.logger.log("[AdBannerNoFillTracker][nativeError]")
                    tracker.nativeFilled.value = false
                } else {
                    val tracker = noFillTracker as AdBannerNoFillTrackerImpl
                    tracker.dependencies.logger.log("[AdBannerNoFillTracker][webError]")
                    tracker.webFilled.value = false
                }
            }
        }

        // The size label is NATIVE for native types, otherwise LEADER on tablets and BANNER
        // elsewhere.
        val impression = DebugAdBannerImpression(
            adUnitId,
            ad.networkName,
            ad.creativeId,
            ad.cpm,
            if (adType.isNative()) "NATIVE" else if (context.isTablet()) "LEADER" else "BANNER",
            mediation,
            adPlacement(options, adType),
        )
        // A show failure does not fail the load: the banner is still returned carrying this error,
        // and the view is built in its failed state.
        val showError =
            if (ad.isShowSuccess) null else DebugAdBannerError(adUnitId, mediation, ad.showErrorCode, "debug_ad_error")
        // With DROP_OLDEST, tryEmit in the view callback never suspends or fails; once eight
        // events are left unconsumed, the oldest is dropped.
        val eventFlow = MutableSharedFlow<AdBannerEvent>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        val contentView = debugAdViewFactory.createView(
            DebugAdViewParams(
                title = "DEBUG ${adType.value.uppercase()}",
                adUnitId = adUnitId,
                description = ad.format(options),
                isNative = adType.isNative(),
                isSuccess = showError == null,
            ),
        ) { eventFlow.tryEmit(impression) }

        if (adType.isNative()) {
            val tracker = noFillTracker as AdBannerNoFillTrackerImpl
            tracker.dependencies.logger.log("[AdBannerNoFillTracker][nativeLoaded]")
            tracker.nativeFilled.value = true
        } else {
            val tracker = noFillTracker as AdBannerNoFillTrackerImpl
            tracker.dependencies.logger.log("[AdBannerNoFillTracker][webLoaded]")
            tracker.webFilled.value = true
        }
        val adBanner = DebugAdBanner(
            impression,
            adType,
            contentView,
            showError,
            eventFlow.asSharedFlow(),
            logger,
        )
        return AdLoadSuccess(adBanner)
    }

    /**
     * A null floor prints as "-"; every other field prints as its string form, joined with " | ".
     */
    fun DebugAdEntry.format(options: AdBannerLoadOptions): String =
        "cpm: $cpm | $networkName | floor: ${options.floor ?: "-"} | cr: $creativeId | rep: ${candidates.repeatCount}"
}
