package pellevan.saykit.ads

/** The remote config: its defaults ship in saykit_settings.json; the host may replace it at run time. */
class RuntimeConfig(
    val runtime: Runtime = Runtime(),
    val settings: Settings = Settings(),
    val ads_settings: AdsSettings = AdsSettings(),
    val banners: BannersConfig = BannersConfig(),
) {
    /** The mediation store's inputs; `live` and `post_bid_force_try` are live updates to a started SDK. */
    val config: ConfigPayload = ConfigPayload()
    internal val mediation: MediationPayload = MediationPayload()
    internal val live: FetchResponse? = null
    val post_bid_force_try: PostBidForceTry? = null

    class Runtime(
        val tiktok_ads_revenue: Int = 0,
        val tiktok_ads_revenue_session: Int = 0,
        val disable_settings_ping_events: Int = 0,
        val banner_imp_cd: Int = 0,
        val banner_imp_cd_id: Int = 0,
    )

    class Settings(val ping_events: String = "", val jwt_secret: String = "")

    class AdsSettings(
        val bannerMediaContentEnabled: Int = 0,
        val admob_rewarded_unit_id: String = "",
        val max_rewarded_unit_id: String = "",
    )
}

object ConfigStorage {
    /** The started SDK, told of each config installed after its start. */
    internal var onInstalled: ((RuntimeConfig) -> Unit)? = null

    @JvmStatic
    var current: RuntimeConfig = ConfigStorage::class.java.getResourceAsStream("/saykit_settings.json")!!
        .reader().use { JsonUtil.gson.fromJson(it, RuntimeConfig::class.java) }
        set(value) {
            field = value
            onInstalled?.invoke(value)
        }
}

interface ComponentHolder

object RemoteConfigHolder : ComponentHolder {
    fun current(): RuntimeConfig = ConfigStorage.current

    fun getConfig(): RuntimeConfig = current()
}

object ConfigHolder {
    val config: RuntimeConfig get() = ConfigStorage.current
}

/** A remote flag is on when it is 1. */
object FlagParser {
    fun parse(value: Int?): Boolean = value == 1
}

object FeatureFlags {
    fun isEnabled(value: Int?): Boolean = FlagParser.parse(value)
}
