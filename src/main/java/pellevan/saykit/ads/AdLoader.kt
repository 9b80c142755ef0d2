/*
 * Builds the base of the full-screen ad loaders and the AdMob rewarded load and show steps.
 * Subclasses override the open no-op members they support. The suspend load and show hand the
 * caller's continuation to the Java-style overloads. LoadRewardedBlock and ShowRewardedBlock share
 * the loader's rewardedAd field: load sets it, and show reads, displays and clears it, so a show
 * needs a successful load before it.
 */
package pellevan.saykit.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/** What a loader is created with: the SDK's components, the unit's config and the host's callback. */
open class LoaderConfig(
    val components: SdkComponents,
    val config: AdConfig? = null,
    val callback: AdCallback? = null,
)

class LoaderParams(components: SdkComponents, config: AdConfig? = null, callback: AdCallback? = null) :
    LoaderConfig(components, config, callback)

/** The host's side of a full-screen ad. */
interface AdCallback {
    fun onRewarded(type: String, amount: Int)
    fun onClosed()
}

data class AdMetadata(val unitId: String?, val placement: String?, val format: String?, val network: String?, val extras: Map<String, String>?)

data class AdEventData(val ad: MaxAd, val metadata: AdMetadata?, val packageName: String)

data class AdEvent(val name: String, val loaderName: String, val data: AdEventData)

data class AdEventMessage(val event: AdEvent)

/** The base of the full-screen ad loaders; each member has a plain form that a loader may override. */
abstract class AdLoader(@JvmField val adUnitId: String, settings: LoaderConfig) {
    @JvmField val components: SdkComponents = settings.components
    @JvmField val config: AdConfig? = settings.config
    /**
     * Mutable, and ShowRewardedBlock reads it at reward and dismissal time, so whichever callback
     * is set then is the one called.
     */
    @JvmField var callback: AdCallback? = settings.callback
    /**
     * There is no replay. Up to 8 messages wait for slow collectors before emit suspends or
     * tryEmit fails, and messages sent with no collector are dropped.
     */
    @JvmField val events = MutableSharedFlow<AdEventMessage>(extraBufferCapacity = 8)

    fun createEvent(data: AdEventData, name: String): AdEvent = AdEvent(name, getLoaderName(), data)

    abstract fun getLoaderName(): String
    abstract fun isReady(): Boolean
    open fun getAdType(): AdType = AdType.Rewarded
    open fun isInitialized(): Boolean = true
    open fun initialize(adUnitId: String) = Unit
    open fun requestLoad() = Unit
    open fun load(request: AdRequest, continuation: AdMobLoadContinuation): Any? = Unit
    open fun show(activity: Activity, continuation: AdMobShowContinuation): Any? = Unit
    open fun show(activity: Activity, placement: String?) = Unit
    open fun setLocalParameter(key: String, value: Any?) = Unit
    open fun setExtraParameter(key: String, value: String?) = Unit
    open fun setRevenueListener(listener: (MaxAd) -> Unit) = Unit
    open fun setExpirationListener(listener: (MaxAd, MaxAd) -> Unit) = Unit

    /**
     * The block's return value decides the outcome. If the overload returns COROUTINE_SUSPENDED,
     * the caller waits until the continuation is resumed. Any other value returns at once, so the
     * default overload, which returns Unit, completes without suspending.
     */
    suspend fun load(request: AdRequest): Unit =
        suspendCoroutineUninterceptedOrReturn { load(request, AdMobLoadContinuation(it)) }

    suspend fun show(activity: Activity): Unit =
        suspendCoroutineUninterceptedOrReturn { show(activity, AdMobShowContinuation(it)) }
}

/** Brings a suspend caller's continuation into a Java call that takes a Continuation. */
open class CallerContinuation<T>(private val caller: Continuation<T>) : Continuation<T> {
    /**
     * Forwarding the context lets the Java code that resumes this continuation see the caller's
     * job and dispatcher.
     */
    override val context: CoroutineContext get() = caller.context
    override fun resumeWith(result: Result<T>) = caller.resumeWith(result)
}

class AdMobLoadContinuation(caller: Continuation<Unit>) : CallerContinuation<Unit>(caller)

class AdMobShowContinuation(caller: Continuation<Unit>) : CallerContinuation<Unit>(caller)

/** Loads the AdMob rewarded ad: set on success, left null on failure. */
class LoadRewardedBlock(
    private val loader: AdMobRewardedLoader,
    private val request: AdRequest,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits for the load callback. Success resumes with the ad, and failure logs the code and
        // resumes with null, so a failed load leaves the field null instead of throwing.
        loader.rewardedAd = suspendCancellableCoroutine { continuation ->
            RewardedAd.load(loader.components.context, loader.adUnitId, request, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) = continuation.resume(ad)
                override fun onAdFailedToLoad(error: LoadAdError) {
                    loader.components.logger.warn("[AdMobRewardedLoader][load] code=${error.code}, message=${error.message}")
                    continuation.resume(null)
                }
            })
        }
    }
}

/** Shows the loaded ad, reports the reward and the close through the callback, then clears the ad. */
class ShowRewardedBlock(
    private val loader: AdMobRewardedLoader,
    private val activity: Activity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no loaded ad, the show returns at once.
        val ad = loader.rewardedAd ?: return
        suspendCancellableCoroutine { continuation ->
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    loader.callback?.onClosed()
                    continuation.resume(Unit)
                }
            }
            ad.show(activity) { reward -> loader.callback?.onRewarded(reward.type, reward.amount) }
        }
        // Cleared after dismissal, so a later show returns at once until another load sets the
        // field again.
        loader.rewardedAd = null
    }
}
