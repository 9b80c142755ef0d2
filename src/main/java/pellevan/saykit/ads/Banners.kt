package pellevan.saykit.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import org.json.JSONObject
import pellevan.saykit.R
import kotlin.time.Duration

/** A banner ad loader: prepared once, then asked for one banner per load. */
interface AdBannerLoader {
    suspend fun initIfNeeded()
    suspend fun load(options: AdBannerLoadOptions): Any
}

typealias BannerAdLoader = AdBannerLoader

/** One banner request: the price floor, the Amazon bid result and the impression's custom data. */
class AdBannerLoadOptions(
    val floor: Float? = null,
    val amazonBid: AmazonBid? = null,
    val customData: String? = null,
    val optionEnabled: Boolean? = null,
    val extraValue: String? = null,
    val extraParams: Map<String, String>? = null,
) {
    val priceFloor: Float? get() = floor

    override fun toString() = "AdBannerLoadOptions(floor=$floor, amazonBid=$amazonBid, customData=$customData)"
}

typealias BannerLoadRequest = AdBannerLoadOptions
typealias BannerRequest = AdBannerLoadOptions

/** The result of an Amazon bid request. */
sealed interface AmazonBid

data class AmazonBidResponse(val response: String) : AmazonBid

data class AmazonBidError(val error: String) : AmazonBid

interface AdBannerLoaderDependencies {
    val logger: Logger
    val context: Context
    val noFillTracker: AdBannerNoFillTracker
    val debugAdViewFactory: DebugAdViewFactory
    fun adPlacement(options: AdBannerLoadOptions, type: AdType): String
    fun logger(): Logger
    fun scope(): CoroutineScope
    fun configProvider(): RuntimeConfig
    fun bannerNoFillTracker(): AdBannerNoFillTracker
}

typealias AdDependencies = AdBannerLoaderDependencies

interface AdBannerNoFillTracker

/** Whether the last native and web banner loads got an ad. */
class AdBannerNoFillTrackerImpl(val dependencies: AdBannerLoaderDependencies) : AdBannerNoFillTracker {
    val nativeFilled = MutableStateFlow(false)
    val webFilled = MutableStateFlow(false)
    val hasFill: MutableStateFlow<Boolean> get() = nativeFilled
}

typealias BannerNoFillTrackerImpl = AdBannerNoFillTrackerImpl

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

interface AdContainer

interface AdBannerEvent

fun interface EventListener {
    fun onEvent(event: AdBannerEvent)
}

/** A loaded banner ad with its view and its event flows. */
interface AdBanner {
    val ad: AdData
    val type: AdType
    val view: View
    val loadingFlow: Flow<*>
    var floor: Float?
    var floorIndex: Int?
    val events: Flow<*>
    val clickFlow: Flow<*>
    var bidFloor: Int?
    var customTitle: String?
    var isVisible: Boolean
    var eventListener: EventListener?
    fun destroy()
}

sealed interface BannerLoadResult

data class AdLoadSuccess(val banner: AdBanner) : BannerLoadResult

data class AdLoadFailure(val error: AdError) : BannerLoadResult

typealias BannerLoaded = AdLoadSuccess
typealias BannerLoadFailed = AdLoadFailure

sealed interface LoadResult<out T>

class LoadSuccess<T>(val value: T) : LoadResult<T>

class LoadFailure(val error: AdError) : LoadResult<Nothing>

class LoadedNativeAd(val ad: MaxAd)

/** A MAX native banner: its view, the ad's revenue and click flows, and the loader that made it. */
internal class NativeBannerAd(
    val loadedAd: LoadedNativeAd,
    val revenues: Flow<MaxAd>,
    val clicks: Flow<MaxAd>,
    override val type: AdType,
    override val view: MaxNativeAdView,
    val loader: NativeBannerLoader,
    private val nativeLoader: MaxNativeAdLoader,
) : AdBanner {
    override val ad: AdData = MaxAdData(loadedAd.ad, null, null)
    override val loadingFlow: Flow<*> = flowOf(ad)
    override val events: Flow<*> = merge(revenues, clicks)
    override val clickFlow: Flow<*> = clicks
    override var floor: Float? = null
    override var floorIndex: Int? = null
    override var bidFloor: Int? = null
    override var customTitle: String? = null
    override var isVisible: Boolean = false
    override var eventListener: EventListener? = null

    override fun destroy() {
        nativeLoader.destroy(loadedAd.ad)
        (view.parent as? ViewGroup)?.removeView(view)
    }
}

/** One entry of the debug ad list: what a debug load serves, or how it fails. */
data class DebugAdEntry(
    val networkName: String,
    val creativeId: String,
    val cpm: Double,
    val delay: Duration = Duration.ZERO,
    val isLoadSuccess: Boolean = true,
    val loadErrorCode: Int = 0,
    val isShowSuccess: Boolean = true,
    val showErrorCode: Int = 0,
)

/** Serves the debug list in order, starting over at its end; repeatCount counts the rounds begun again. */
class DebugAdQueue(private val ads: List<DebugAdEntry>) {
    private var index = 0
    var repeatCount = 0
        private set

    fun next(): DebugAdEntry? {
        if (ads.isEmpty()) return null
        if (index == ads.size) {
            index = 0
            repeatCount++
        }
        return ads[index++]
    }
}

class DebugAdBannerError(val adUnitId: String, val mediation: AdMediation, code: Int, message: String) : AdError(code, message), AdContainer

/** The impression of a debug banner, also the event its click emits. */
class DebugAdBannerImpression(
    private val unitId: String,
    private val network: String,
    private val creative: String,
    val cpm: Double,
    private val format: String,
    val mediation: AdMediation,
    val placement: String,
) : AdData, AdBannerEvent {
    override fun getAdUnitId() = unitId
    override fun getAdFormat() = format
    override fun getRevenue() = cpm / 1000
    override fun getNetworkName() = network
    override fun getCreativeId() = creative
    override fun getRevenuePrecision() = "debug"
    override fun getNetworkPlacement() = placement
    override fun getDspName(): String? = null
    override fun getPayload(): JSONObject? = null
    override fun toString() = "DebugAdBannerImpression(adUnitId=$unitId, network=$network, format=$format, cpm=$cpm)"
}

class DebugAdViewParams(val title: String, val adUnitId: String, val description: String, val isNative: Boolean, val isSuccess: Boolean)

/** Builds the view of a debug banner, without its call to action when it fails to show; a click on it calls onClick. */
class DebugAdViewFactory(private val context: Context) {
    fun createView(params: DebugAdViewParams, onClick: () -> Unit): View {
        val view = LayoutInflater.from(context).inflate(R.layout.sk_debug_ad_banner_view, null)
        view.findViewById<TextView>(R.id.sk_debug_ad_banner_title)!!.text = params.title
        view.findViewById<TextView>(R.id.sk_debug_ad_banner_info)!!.text = params.description
        view.findViewById<View>(R.id.sk_debug_ad_banner_cta)!!.visibility = if (params.isSuccess) View.VISIBLE else View.GONE
        view.setOnClickListener { onClick() }
        return view
    }
}

/** The flows of a DebugAdBanner: loadingFlow gives its loaded ad, clickFlow each click from its events. */
abstract class DebugAdBannerFlowBlock(private val banner: DebugAdBanner, private val clicks: Boolean) :
    suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        if (clicks) {
            (banner.events as Flow<*>).filterIsInstance<DebugAdBannerImpression>().collect { collector.emit(it) }
        } else {
            collector.emit(banner.ad)
        }
    }
}
