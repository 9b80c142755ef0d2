/*
 * Holds the banner configuration, result and event types, and the glue between the banner
 * controller and each unit's banner loader. AdInfo and BannersConfig are read from the remote
 * config by their serialized names. LoaderFactory turns a unit id into an AdBannerLoader, and
 * Loader wraps it, turning each load into an AdResult and each error code into LoadError retry
 * flags. Banner and the event classes carry the floor, fetch id and position of an attempt. The
 * remaining classes are small helpers for ids, elapsed time, the advertising id and Adjust
 * attribution.
 */
package pellevan.saykit.ads

import android.content.Context
import com.adjust.sdk.Adjust
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.annotations.SerializedName
import java.security.SecureRandom
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

interface BannerComponents

/** One of the banner controller's configurations: the regular or the late one. */
data class BannerConfig(val name: String, val isRewarded: Boolean = false)

enum class AdUnitType {
    @SerializedName("banner") BANNER,
    @SerializedName("reward") REWARD,
}

/**
 * Off unless the config sets enabled.
 */
class AdToggle(@SerializedName("enabled") val isEnabled: Boolean = false)

/** Refresh timeouts in seconds, and the floor added after a stop-retry failure. */
class AdRefresh(
    @SerializedName("rt") val fetchTimeout: Long? = null,
    @SerializedName("min_rt") val minFetchTimeout: Long? = null,
    @SerializedName("extra_floor") val extraFloor: Float? = null,
)

/** A configured banner unit. Delays are in milliseconds. */
data class AdInfo(
    @SerializedName("id") val id: String = "",
    @SerializedName("type") val type: AdUnitType = AdUnitType.BANNER,
    @SerializedName("late") val isLate: Boolean = false,
    @SerializedName("required") val isRequired: Boolean = false,
    @SerializedName("rt") val refresh: AdRefresh? = null,
    @SerializedName("amazon") val amazon: AdToggle? = null,
    @SerializedName("option") val option: AdToggle? = null,
    @SerializedName("floors") val floors: List<Float>? = null,
    @SerializedName("floor_delay") val floorDelay: Long? = null,
    @SerializedName("start_delay") val startDelay: Long? = null,
    @SerializedName("max_load_time") val maxLoadTimeMillis: Long = 0L,
    @SerializedName("extra_value") val extraValue: String? = null,
    @SerializedName("extra_params") val extraParams: Map<String, String>? = null,
) {
    /**
     * Converts the configured milliseconds to a Duration. For example, 1500 gives 1.5 seconds, and
     * the default 0 gives Duration.ZERO.
     */
    val maxLoadTime: Duration get() = maxLoadTimeMillis.milliseconds
}

class BannersConfig(val banner: List<AdInfo>? = null, val reward: List<AdInfo>? = null)

sealed interface LoadPosition

data class RegularPosition(val index: Int) : LoadPosition

data class LatePosition(val index: Int) : LoadPosition

/** A loaded banner, stamped with the data of the attempt that loaded it. */
class Banner(val adBanner: AdBanner) {
    /**
     * Read from the ad's creative id on each access, not stored.
     */
    val auctionId: String? get() = adBanner.ad.creativeId
    var floor: Float? = null
    var floorIndex: Int? = null
    var impressionId: String? = null
    var fetchId: Int = 0
    var position: LoadPosition? = null
}

/** A failed load: stopRetry when the network has no ad at these floors, terminal when a retry can't help. */
data class LoadError(val code: Int, val message: String, val stopRetry: Boolean, val isTerminal: Boolean)

sealed interface AdResult {
    data class Success(val banner: Banner) : AdResult
    data class Failure(val error: LoadError) : AdResult
}

sealed interface BannerResult {
    data class Success(val banner: Banner) : BannerResult
    data class Fail(val stopRetry: Boolean, val isTerminal: Boolean) : BannerResult
    data object Timeout : BannerResult
}

data class BannerFetchEvent(val adUnitId: String, val config: BannerConfig, val type: AdUnitType, val floor: Float?, val floorIndex: Int?, val fetchId: Int)

data class BannerLoadedEvent(
    val auctionId: String?, val impressionId: String?, val duration: Duration, val config: BannerConfig, val floor: Float?,
    val floorIndex: Int?, val fetchId: Int, val position: LoadPosition?, val hasLoadedBanners: Boolean, val isLate: Boolean,
)

data class BannerLoadErrorEvent(
    val error: LoadError, val duration: Duration, val adUnitId: String, val config: BannerConfig, val type: AdUnitType,
    val floor: Float?, val floorIndex: Int?, val fetchId: Int, val isLate: Boolean,
)

data class BannerTimeoutEvent(
    val adUnitId: String, val config: BannerConfig, val type: AdUnitType, val floor: Float?, val floorIndex: Int?, val fetchId: Int, val maxLoadTime: Duration,
)

/** A banner unit's loader as the controller uses it, over the unit's AdBannerLoader. */
class Loader(private val bannerLoader: AdBannerLoader) {
    suspend fun prepare() = bannerLoader.initIfNeeded()

    /**
     * Any result other than AdLoadSuccess or AdLoadFailure throws IllegalStateException through
     * error().
     */
    suspend fun loadAd(request: BannerRequest): AdResult = when (val result = bannerLoader.load(request)) {
        is AdLoadSuccess -> AdResult.Success(Banner(result.banner))
        is AdLoadFailure -> AdResult.Failure(result.error.toLoadError())
        else -> error("Unknown load result $result")
    }

    /**
     * Code 204 (NO_FILL) sets stopRetry only. Codes -5001 and -666 set isTerminal only. Any other
     * code sets neither flag, so the caller may retry as usual.
     */
    private fun AdError.toLoadError() = LoadError(code, message, stopRetry = code == NO_FILL, isTerminal = code == INVALID_REQUEST || code == EMPTY_DEBUG_LIST)

    private companion object {
        const val NO_FILL = 204
        const val INVALID_REQUEST = -5001
        const val EMPTY_DEBUG_LIST = -666
    }
}

class LoaderBuilder(private val loaderFactory: LoaderFactory, private val type: AdUnitType, val ids: List<String>) {
    /**
     * The loader is built for AdType.Banner, and the reward variant below uses AdType.Rewarded.
     */
    fun createRefreshingBanner(id: String, config: BannerConfig): Loader = Loader(loaderFactory.create(id, AdType.Banner))

    fun createRefreshingReward(id: String, config: BannerConfig): Loader = Loader(loaderFactory.create(id, AdType.Rewarded))
}

/** The configured banner and reward ad unit ids. */
class AdUnitIds(private val banner: List<String>, private val reward: List<String>) {
    fun getBanner() = banner
    fun getReward() = reward
}

class AmazonBidLoader(val slots: List<String>, val formats: List<String>)

/** Makes each unit's AdBannerLoader: the debug loader while debug mediation is on, else MAX native. */
class LoaderFactory(private val components: SdkComponents) {
    /**
     * Recomputed from the current config on each read, so an installed config shows up at once. A
     * missing banner or reward list becomes empty.
     */
    val ids: AdUnitIds
        get() = components.configStore.getConfig().banners.let { banners ->
            AdUnitIds(banners.banner.orEmpty().map { it.id }, banners.reward.orEmpty().map { it.id })
        }

    private val mediationConfig: AdMediationConfig get() = components.mediationConfigStore.config

    /**
     * Debug mediation is checked on each call, so a change only affects loaders created
     * afterwards.
     */
    internal fun create(adUnitId: String, type: AdType): AdBannerLoader =
        if (mediationConfig.debugMediation) {
            DebugAdBannerLoader(adUnitId, type, AdMediation.Debug, components.debugAds, components)
        } else {
            NativeBannerLoader(adUnitId, type, components)
        }

    /**
     * Slots are empty when no Amazon slot id is configured. The format is 320x50 for BANNER and
     * rewarded for REWARD.
     */
    fun getAmazonLoaderForBid(type: AdUnitType): AmazonBidLoader = AmazonBidLoader(
        slots = listOfNotNull(mediationConfig.banner.amazonSlotId),
        formats = listOf(if (type == AdUnitType.BANNER) "320x50" else "rewarded"),
    )
}

class IdGenerator(private val random: SecureRandom = SecureRandom()) {
    /**
     * Picks each character independently from the 36-character alphabet. For example, length 4
     * yields four characters, and a length of 0 or less yields an empty string.
     */
    fun generate(length: Int): String = (1..length).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")

    private companion object {
        const val ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789"
    }
}

/** A random id of this install, kept in the SDK's preferences. */
class DeviceIdProvider(private val storage: StringStorage) {
    /**
     * The first call with nothing stored generates a UUID and stores it, and later calls return
     * the stored value.
     */
    fun getDeviceId(): String = storage.value ?: UUID.randomUUID().toString().also { storage.setValue(it) }
}

class SessionTimer(private val clock: AppClock) {
    /**
     * Captured once at construction, so getElapsed measures from when this timer was made.
     */
    private val start = clock.currentDuration.value

    fun getElapsed(): Duration = clock.getDiff(start)
}

class AdvertisingIdProvider(private val context: Context) {
    /**
     * This Play services call must be made off the main thread; a null id becomes an empty string.
     */
    fun getAdvertisingId(): String = AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
}

class Attribution {
    /**
     * Each access queries Adjust again instead of caching the attribution.
     */
    val network: String? get() = Adjust.getAttribution().network
    val campaign: String? get() = Adjust.getAttribution().campaign
}

class UuidSource {
    val random = SecureRandom()
}

class ImpressionDataProvider(val components: SdkComponents)
