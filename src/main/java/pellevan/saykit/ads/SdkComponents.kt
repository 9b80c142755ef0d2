/*
 * Builds every SDK component once and wires them to each other and to shared static state.
 * Properties are initialized in declaration order, and many take this, so a component's
 * constructor sees only what is declared above it. The init block then builds the mediation config
 * and hooks later config installs. It also sets UserPrefs and ServiceLocator, registers activity
 * tracking and starts background work on scope. ServiceLocator hands this instance's components to
 * code that holds no reference to it. fetchBidders turns Amazon's bid callback into a suspend
 * call.
 */
package pellevan.saykit.ads

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.amazon.aps.ads.Aps
import com.applovin.mediation.MaxAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.backend.BillingBackend
import pellevan.saykit.feature.notification.db.NotificationDao
import pellevan.saykit.feature.notification.db.NotificationDatabase
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import kotlin.coroutines.resume

/**
 * The start of the SDK: the host app creates it once with its Application. It creates each
 * component once, hands the same instances to every caller, starts what runs by itself and points
 * ServiceLocator at the same objects.
 */
class SdkComponents @JvmOverloads constructor(
    val application: Application,
    val clock: AppClock = AppClock(),
) : ChunkTrackingHost,
    DeviceStateDependencies,
    JwtSignerSource,
    SdkContext,
    ReporterContext,
    TikTokRevenueSource,
    MediationHost,
    TikTokDependencies,
    NotificationDependencies,
    AppUpdateDependencies,
    AdBannerLoaderDependencies {

    override val context: Context get() = application
    /**
     * One private preferences file, "saykit", backs storage, the device id, the first-launch
     * record and UserPrefs.
     */
    override val preferences: SharedPreferences = application.getSharedPreferences("saykit", Context.MODE_PRIVATE)
    override val gson: Gson get() = JsonUtil.gson
    override val logger: Logger = LoggerImpl()
    /**
     * Takes logger, so logger must stay declared above this line.
     */
    override val analytics: Analytics = FirebaseAnalyticsService(logger, FirebaseAnalytics())
    override val eventTracker: Analytics get() = analytics
    override val storage = StorageComponents(preferences)
    override val sessionInfo = SessionInfo()
    override val config = AdConfig()
    override val chunkState = ChunkState(this)
    override val trackerHost = InterstitialLostTracker(this)
    override val systemMonitor = SystemMonitorImpl(application)
    /**
     * SupervisorJob keeps one failed child, such as the startup billing check, from cancelling the
     * others. The work runs on the Default dispatcher.
     */
    override val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override fun scope(): CoroutineScope = scope
    override val dispatchers = DispatcherProviderImpl()
    override val activityTracker = ActivityTracker()

    val deviceStateMonitor = DeviceStateMonitor(this)
    val jwtSigner = JwtSigner(this)
    internal val experimentDeviceIdStore = ExperimentDeviceIdStore(this)
    val chunkTracker = AdChunkTracker(this)
    internal val versionReporter = SdkVersionReporter(this)
    internal val mediationConfigStore = AdMediationConfigStore(this)
    /**
     * This is a getter, so each read sees the config that ConfigStorage holds at that moment.
     */
    override val runtimeConfig: RuntimeConfig get() = ConfigStorage.current
    override val remoteConfig: ComponentHolder get() = RemoteConfigHolder
    override val tracker: Tracker get() = EventTracker
    override val coroutineScope: CoroutineScope get() = scope
    override val countryCode = CountryCodeProviderImpl()
    val revenueCalculator = RevenueCalculatorImpl()
    val tikTokRevenueStore = TikTokRevenueStore(this)
    override val revenueStore = RevenueStoreImpl(tikTokRevenueStore)
    val tikTokManager = TikTokManager(this)
    /**
     * The unit id is read from the config once, here, so a later config install does not change
     * it.
     */
    val adMobRewardedLoader = AdMobRewardedLoader(ConfigStorage.current.ads_settings.admob_rewarded_unit_id, LoaderConfig(this))
    /**
     * build() does not open the database; Room opens it on first use.
     */
    val notificationDatabase: NotificationDatabase = Room.databaseBuilder(application, NotificationDatabase::class.java, "saykit_notifications").build()
    override val notificationDao: NotificationDao get() = notificationDatabase.notificationDao()
    val notificationRepository = NotificationRepository(this)
    val notificationTokenProvider = NotificationTokenProvider(application)
    val androidModule = AndroidModule(application)
    val billingDatabase: BillingDatabase = Room.databaseBuilder(application, BillingDatabase::class.java, "saykit_billing").build()
    val billingManager = BillingManager(this, BillingBackend())
    val appUpdatePopup = AppUpdatePopup(this)

    override val noFillTracker = AdBannerNoFillTrackerImpl(this)
    override val debugAdViewFactory = DebugAdViewFactory(application)
    /** The ads that debug mediation serves, in order. */
    val debugAds = mutableListOf<DebugAdEntry>()
    /**
     * The placement is the ad type's value, and options is not read.
     */
    override fun adPlacement(options: AdBannerLoadOptions, type: AdType): String = type.value
    override fun logger(): Logger = logger
    override fun configProvider(): RuntimeConfig = ConfigStorage.current
    override fun bannerNoFillTracker(): AdBannerNoFillTracker = noFillTracker
    override val configStore: RemoteConfigHolder get() = RemoteConfigHolder
    override val loaderFactory = LoaderFactory(this)
    override val mediationHost: MediationHostImpl get() = this
    override val idGenerator = IdGenerator()
    override val impressionDataProvider = ImpressionDataProvider(this)
    override val currentDuration: CurrentDuration get() = clock.currentDuration
    override val timeDiffer: AppClock get() = clock
    val sessionStore: SessionInfo get() = sessionInfo
    /**
     * The device id is kept under "sk_device_id" in the shared preferences.
     */
    val deviceIdProvider = DeviceIdProvider(StringStorage(preferences, "sk_device_id"))
    val sessionTimer = SessionTimer(clock)
    val advertisingIdProvider = AdvertisingIdProvider(application)
    val attribution = Attribution()
    val uuidSource = UuidSource()
    /**
     * Built with two banner configs, named "Regular" and "Late".
     */
    val bannerLoadController = BannerLoadController(BannerConfig("Regular"), BannerConfig("Late"), this)

    val playtimeTracker = PlaytimeTrackerImpl(this)
    val firstLaunchStore = FirstLaunchStoreImpl(preferences, clock)
    /**
     * Like adMobRewardedLoader, this takes its unit id from the config that is current at
     * construction.
     */
    val maxRewardedLoader = MaxRewardedAdLoader(ConfigStorage.current.ads_settings.max_rewarded_unit_id, LoaderParams(this))

    init {
        // Builds the mediation config from the current settings before the install hook below is
        // set.
        ConfigStorage.current.let { mediationConfigStore.buildConfig(it.config, it.mediation) }
        // The assignment replaces any earlier hook. Each later install applies its live update and
        // its force-try part, each only when present.
        ConfigStorage.onInstalled = { config ->
            config.live?.let(mediationConfigStore::applyFetchResponse)
            config.post_bid_force_try?.let(mediationConfigStore::applyForceTry)
        }
        UserPrefs.prefs = preferences
        // Until this line runs, every ServiceLocator read fails, including a read from the
        // constructor of a property above.
        ServiceLocator.components = this
        firstLaunchStore.recordIfAbsent()
        UserStateService.loadState()
        // Only activities resumed after this registration are seen.
        application.registerActivityLifecycleCallbacks(activityTracker)
        deviceStateMonitor.startMonitoring()
        versionReporter.reportVersions()
        maxRewardedLoader.initialize(maxRewardedLoader.adUnitId)
        // Launched on scope, so the billing check does not hold up construction.
        scope.launch { billingManager.notifyUnconfirmed(true, "start", ProductKind.entries.toSet()) }
        // Each paid MAX ad's revenue goes on to TikTok.
        maxRewardedLoader.setRevenueListener { ad -> tikTokManager.onAdRevenue(MaxAdData(ad as MaxAd, revenueCalculator, maxRewardedLoader.adUnitId)) }
    }

    /** Asks Amazon for a bid on the given slots. */
    suspend fun fetchBidders(slots: List<String>, formats: List<String>, adId: String): AmazonBid =
        suspendCancellableCoroutine { continuation ->
            Aps.loadBid(slots, formats, adId) { response, error ->
                continuation.resume(if (response != null) AmazonBidResponse(response) else AmazonBidError(error.orEmpty()))
            }
        }
}

/** Reads the objects of the SdkComponents that started last. */
object ServiceLocator {
    /**
     * lateinit, so a read before SdkComponents assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var components: SdkComponents

    /**
     * Each getter reads through components on every access, so it follows the latest instance.
     */
    val logger: Logger get() = components.logger
    val analytics: Analytics get() = components.analytics
    val coroutineScope: CoroutineScope get() = components.scope
    val activityTracker: ActivityTracker get() = components.activityTracker
    val androidModule: AndroidModule get() = components.androidModule
    val notificationTokenProvider: NotificationTokenProvider get() = components.notificationTokenProvider
    /**
     * lazyOf wraps a value that has already been read, so each access returns a new Lazy that is
     * already initialized.
     */
    val clock: Lazy<AppClock> get() = lazyOf(components.clock)
    val playtimeTracker: Lazy<PlaytimeTracker> get() = lazyOf(components.playtimeTracker)
    val firstLaunchStore: Lazy<FirstLaunchStore> get() = lazyOf(components.firstLaunchStore)
}
