/*
 * Defines the shapes of the mediation settings. Some are payloads that Gson reads from the remote
 * config: MediationPayload, FetchResponse and the bid states. The others are the in-memory config
 * built from them: AdMediationConfig, with a SlotConfig for each full-screen format and a SlotId
 * for banners. SdkComponents hands the current settings to AdMediationConfigStore at start, then
 * the live-update and force-try parts of each config installed later. MediationParser reads the
 * waterfall list out of the mediation string.
 */
package pellevan.saykit.ads

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Gson reads and writes these under the lowercase names, and a string that matches none of them
 * reads as null.
 */
enum class AdMediation {
    @SerializedName("max") Max,
    @SerializedName("admob") AdMob,
    @SerializedName("debug") Debug,
}

/** The refresh timeouts below which a banner config is reported. */
object RefreshTimeouts {
    val refresh: Duration = 10.seconds
    val minRefresh: Duration = 5.seconds
    /**
     * These getters return refresh and minRefresh, so minRefreshTime is 10 s and minMinRefreshTime
     * is 5 s.
     */
    val minRefreshTime: Duration get() = refresh
    val minMinRefreshTime: Duration get() = minRefresh
}

object AdBannerConfig {
    data class Timeouts(val refreshTimeout: Int?, val minRefreshTimeout: Int?, val minCpm: Long?)
}

interface BidState

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson uses it, and
 * keys missing from the JSON stay at enabled 0 and loader null. enabled is an Int, not a Boolean.
 * The two states below follow the same rules.
 */
data class PreBidState(@SerializedName("enabled") val enabled: Int = 0, @SerializedName("loader") val loader: String? = null) : BidState

data class PostBidState(@SerializedName("enabled") val enabled: Int = 0, @SerializedName("loader") val loader: String? = null) : BidState

data class LiteState(@SerializedName("enabled") val enabled: Int = 0, @SerializedName("loader") val loader: String? = null) : BidState

data class AdNetworkConfig(@SerializedName("network") val network: String? = null, @SerializedName("enabled") val enabled: Int? = null)

/**
 * Holds the settings of one interstitial or rewarded slot. The var fields start at null or at the
 * states' defaults and can be replaced after construction.
 */
class SlotConfig(val amazonSlotId: String?, val uiEnabled: Boolean = false) {
    var srvPayload: String? = null
    var baseLoaders: List<String>? = null
    var preBidState = PreBidState()
    var postBidState = PostBidState()
    var liteState = LiteState()
}

/**
 * Banner settings: the Amazon slot id is fixed at construction, while the network settings and
 * unit lists start null and are set later.
 */
internal class SlotId(val amazonSlotId: String?) {
    var bannerNetworkSettings: List<AdBannerNetworkConfig>? = null
    var bannerUnits: List<String>? = null
    var nativeUnits: List<String>? = null
}

data class InplayId(val id: String?)

/**
 * networkSettings is the only var here, so it is the one field that can be swapped on a built
 * config. Every other field stays as built.
 */
internal class AdMediationConfig(
    val loaders: List<String>,
    var networkSettings: List<AdNetworkConfig>,
    val interstitial: SlotConfig,
    val rewarded: SlotConfig,
    val banner: SlotId,
    val inplay: InplayId,
    val debugMediation: Boolean,
    val amazonApsEnabled: Boolean,
    val amazonApsAppId: String?,
)

class ConfigPayload(val debug_mediation: Int? = null)

internal class MediationPayload(
    val amazon_aps_enabled: Int? = null,
    val amazon_aps_app_id: String? = null,
    val amazon_aps_inter_slot_id: String? = null,
    val amazon_aps_rewarded_slot_id: String? = null,
    val amazon_aps_banner_slot_id: String? = null,
    val amazon_aps_banner_leader_slot_id: String? = null,
    val interstitial_ui_enabled: Int? = null,
    val inplay_id: String? = null,
    val mediation: String? = null,
    val srv_interstitial_payload: String? = null,
    val srv_rewarded_payload: String? = null,
    val interstitialBaseLoaders: List<String>? = null,
    val rewardedBaseLoaders: List<String>? = null,
    val interstitialPreBiddingLoader: PreBidState? = null,
    val rewardedPreBiddingLoader: PreBidState? = null,
    val interstitialPostBiddingLoader: PostBidState? = null,
    val rewardedPostBiddingLoader: PostBidState? = null,
    val interstitialLiteLoader: LiteState? = null,
    val bannerLoaders: List<String>? = null,
    val nativeLoaders: List<String>? = null,
    val networkSettings: List<AdNetworkConfig>? = null,
    val bannerNetworkSettings: List<AdBannerNetworkConfig>? = null,
)

/** The config fetch: a partial live update, whose null fields leave the current values alone. */
internal class FetchResponse(
    val srvInterstitialPayload: String? = null,
    val srvRewardedPayload: String? = null,
    val interstitialBaseLoaders: List<String>? = null,
    val rewardedBaseLoaders: List<String>? = null,
    val interstitialPreBid: PreBidState? = null,
    val rewardedPreBid: PreBidState? = null,
    val interstitialPostBid: PostBidState? = null,
    val rewardedPostBid: PostBidState? = null,
    val interstitialLite: LiteState? = null,
    val bannerLoaders: List<String>? = null,
    val nativeLoaders: List<String>? = null,
    val interstitialFetch: List<Any?>? = null,
    val rewardedFetch: List<Any?>? = null,
    val networkSettings: List<AdNetworkConfig>? = null,
    val bannerNetworkSettings: List<AdBannerNetworkConfig>? = null,
)

/**
 * Per-format values that SdkComponents passes to applyForceTry. Either value may be absent.
 */
class PostBidForceTry(val interstitial: Int? = null, val rewarded: Int? = null)

class MediationItem(@SerializedName("type") val type: String)

/** Reads the mediation setting: a JSON list of waterfalls, each a list of loader items. */
object MediationParser {
    // Null input and JSON that fails to parse both give null, because runCatching swallows the
    // parse error. The anonymous TypeToken keeps the nested list type at run time. For example,
    // "[[{\"type\":\"max\"}]]" gives one waterfall holding one item of type "max".
    fun parsedItems(mediation: String?): List<List<MediationItem>>? = mediation?.let {
        runCatching { JsonUtil.gson.fromJson<List<List<MediationItem>>>(it, object : TypeToken<List<List<MediationItem>>>() {}.type) }.getOrNull()
    }
}

interface ConfigStore
