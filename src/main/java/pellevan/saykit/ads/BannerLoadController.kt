/*
 * Loads banner or rewarded ads for one placement by walking the configured ad units in list order
 * and trying each unit's floors in turn until one load succeeds. initIfNeeded must run first: it
 * stores the Amazon ad id and syncs loaders, and loadIfNeeded does nothing until then. Loaded
 * banners are kept per unit id. Each fetch, load, error and timeout is emitted on a shared event
 * flow. An attempt that exceeds maxLoadTime returns Timeout at once but keeps running in the
 * background, and a late success is still stored.
 */
package pellevan.saykit.ads

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withTimeoutOrNull
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.orEmpty
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Regular units use config and units marked isLate use secondaryConfig, both for building loaders
 * and for tagging events. Only config.isRewarded chooses between the reward and banner lists and
 * loaders. The logger, scope, stores and factories come through SdkContext delegation to parent.
 */
class BannerLoadController(
    val config: BannerConfig,
    val secondaryConfig: BannerConfig,
    parent: SdkComponents,
) : BannerComponents, SdkContext by parent {

    /**
     * Set once by initIfNeeded and never cleared, so that path syncs loaders only once per
     * controller.
     */
    private var initialized = false
    /**
     * While this is null, loadBidders fetches no bid.
     */
    private var amazonAdId: String? = null
    /**
     * Fetched at most once. Once it is set, loadBidders returns early and the same bid is attached
     * to every Amazon-enabled request.
     */
    private var amazonBid: AmazonBid? = null

    /**
     * With no buffer, emit suspends the emitting attempt until every current subscriber has taken
     * the event, and it returns at once when there are none.
     */
    private val events = MutableSharedFlow<Any>()

    /**
     * The pass loop started by loadIfNeeded; its isActive state keeps a second loop from starting
     * while one runs.
     */
    private var loadJob: Job? = null
    /**
     * Incremented once per attempt, starting at 0. The fetch, loaded, error and timeout events of
     * one attempt share its value.
     */
    private var fetchCounter: Int = 0
    /**
     * When true, loadAdUnit appends the unit's extraFloor as a last floor.
     */
    private var retryStopped = false
    private var loadInProgress = false
    /**
     * Set by loadIfNeeded while a pass runs, so the running loop calls loadMissingBanners again
     * instead of a second job starting.
     */
    private var reloadRequested = false

    /**
     * Loaders keyed by unit id, kept in step with the config by syncLoaders.
     */
    private val loadedLoaders = mutableMapOf<String, Loader>()
    /**
     * A key here makes loadMissingBanners skip that unit until clearLoadedBanner removes it.
     */
    private val loadedBanners = mutableMapOf<String, Banner>()
    /**
     * Background jobs of timed-out attempts, keyed by unit id. While an entry exists, that unit is
     * not loaded again.
     */
    private val attemptJobs = hashMapOf<String, Job>()

    /**
     * The last list seen by updateItems, so threshold warnings are raised only when the list
     * changes.
     */
    private var items: List<AdInfo>? = null
    private val fetchId = AtomicInteger(0)

    /**
     * Removing the entry lets the next loadMissingBanners pass load that unit again.
     */
    fun clearLoadedBanner(adId: String) {
        logger.info("[AdBannerLoadController][clearLoadedBanner][${config.name}] adId=$adId")
        loadedBanners.remove(adId)
    }

    /**
     * Reads the config store on every call, so config changes show up in the next pass. A missing
     * list becomes an empty one.
     */
    fun getLoaders(): List<AdInfo> {
        val banners = configStore.getConfig().banners
        val bannerConfig = if (config.isRewarded) banners.reward else banners.banner
        return bannerConfig ?: emptyList()
    }

    fun loadIfNeeded() {
        if (!initialized) {
            return
        }
        if (getLoaders().isEmpty()) {
            logger.info("[AdBannerLoadController][loadIfNeeded][${config.name}] Skip: no loaders found")
            return
        }
        val loadJob = loadJob
        // An active job is cancelled and restarted only while loadInProgress is set. Otherwise
        // this call only marks reloadRequested, and the running job makes one more pass.
        if (loadJob != null && loadJob.isActive) {
            if (loadInProgress) {
                logger.info("[AdBannerLoadController][loadIfNeeded][${config.name}] Restart: cancel pending retry")
                loadJob.cancel()
            } else {
                logger.info("[AdBannerLoadController][loadIfNeeded][${config.name}] Skip: load already in progress, reload requested")
                reloadRequested = true
                return
            }
        }
        // Reset before each new job, so its first pass tries only the base floors.
        loadInProgress = false
        retryStopped = false
        // Each pass clears reloadRequested first. A request raised during a pass causes exactly
        // one more pass, and several requests in one pass still cause only one.
        this.loadJob = scope.launch {
            do {
                reloadRequested = false
                loadMissingBanners()
            } while (reloadRequested)
        }
    }

    /**
     * Drops loaders whose id has left the config, then builds and prepares a loader for each new
     * id, so existing loaders keep their state. Ad unit ids come from the item's type, while
     * config.isRewarded picks a refreshing reward or banner loader. updateItems and loadBidders
     * then run on the same list. The bid fetch needs amazonAdId, so it does nothing before
     * initIfNeeded has stored it.
     */
    suspend fun syncLoaders() {
        val configLoaders = getLoaders()
        loadedLoaders.keys.retainAll(configLoaders.map { it.id }.toSet())
        configLoaders.forEach { loaderConfig ->
            if (loadedLoaders.containsKey(loaderConfig.id).not()) {
                val adUnitType = loaderConfig.type
                val adUnitIds = when (adUnitType) {
                    AdUnitType.BANNER -> loaderFactory.ids.getBanner()
                    AdUnitType.REWARD -> loaderFactory.ids.getReward()
                }
                val loaderBuilder = LoaderBuilder(loaderFactory, adUnitType, adUnitIds)
                val configuration = if (loaderConfig.isLate) secondaryConfig else config
                val loader = if (config.isRewarded) {
                    loaderBuilder.createRefreshingReward(loaderConfig.id, configuration)
                } else {
                    loaderBuilder.createRefreshingBanner(loaderConfig.id, configuration)
                }
                // prepare is called before the loader is stored, so loadMissingBanners only ever
                // finds prepared loaders.
                loader.prepare()
                loadedLoaders[loaderConfig.id] = loader
            }
        }
        updateItems(configLoaders)
        loadBidders(configLoaders)
    }

    /**
     * Logs and emits a BannerLoadErrorEvent; handleLoadResult calls it for each failed attempt.
     */
    suspend fun trackLoadErrorEvent(
        error: LoadError,
        duration: Duration,
        adInfo: AdInfo,
        bannerConfig: BannerConfig,
        floor: Float?,
        floorIndex: Int?,
        fetchId: Int,
        isLate: Boolean,
    ) {
        logger.warn("[AdBannerLoadController][trackLoadErrorEvent][${bannerConfig.name}] error=$error, adUnitId=${adInfo.id}, floor=$floor, isLate=$isLate")
        events.emit(
            BannerLoadErrorEvent(error, duration, adInfo.id, bannerConfig, adInfo.type, floor, floorIndex, fetchId, isLate)
        )
    }

    /**
     * Logs a warning and sends an sk_warning analytics event for each item whose fetchTimeout or
     * minFetchTimeout, read as seconds, is below its RefreshTimeouts minimum. An equal list
     * returns early, so each distinct list is warned about once.
     */
    fun updateItems(items: List<AdInfo>) {
        if (items == this.items) return
        this.items = items

        items.forEach { item ->
            val fetchTimeout = item.refresh?.fetchTimeout?.seconds
            if (fetchTimeout != null && fetchTimeout < RefreshTimeouts.minRefreshTime) {
                val message = "[AdBannerLoadController][${config.name}] rt=$fetchTimeout is less than ${RefreshTimeouts.minRefreshTime} for ${item.id}"
                logger.warn(message)
                analytics.track("sk_warning", message = message)
            }
            val minFetchTimeout = item.refresh?.minFetchTimeout?.seconds
            if (minFetchTimeout != null && minFetchTimeout < RefreshTimeouts.minMinRefreshTime) {
                val message = "[AdBannerLoadController][${config.name}] min_rt=$minFetchTimeout is less than ${RefreshTimeouts.minMinRefreshTime} for ${item.id}"
                logger.warn(message)
                analytics.track("sk_warning", message = message)
            }
        }
    }

    /**
     * The flag is set before syncLoaders runs, so any later call returns at once, even one made
     * while the first is still syncing.
     */
    suspend fun initIfNeeded(
        amazonAdId: String,
    ) {
        if (initialized) {
            return
        }
        initialized = true
        this.amazonAdId = amazonAdId
        logger.info("[AdBannerLoadController][initIfNeeded][${config.name}] amazonAdId=$amazonAdId, items=${getLoaders()}")

        syncLoaders()
    }

    /**
     * The first Amazon-enabled item's type picks the loader whose slots and formats are bid on,
     * and all Amazon items share the resulting bid. No Amazon item, no ad id, or an existing bid
     * means no fetch.
     */
    suspend fun loadBidders(
        items: List<AdInfo>,
    ) {
        if (amazonBid != null) return
        val amazonAdId = amazonAdId ?: return
        val firstAmazonItem = items.firstOrNull { it.amazon?.isEnabled == true } ?: return
        val amazonLoader = loaderFactory.getAmazonLoaderForBid(firstAmazonItem.type)
        amazonBid = mediationHost.fetchBidders(
            slots = amazonLoader.slots,
            formats = amazonLoader.formats,
            adId = amazonAdId,
        )
    }

    // Returns true when every required item has a loaded banner.
    suspend fun loadMissingBanners(): Boolean {
        val items = getLoaders()
        if (items.isEmpty()) {
            return true
        }
        // Regular and late units are numbered separately in list order. For [A regular, B late, C
        // regular], A gets RegularPosition(0), B gets LatePosition(0) and C gets
        // RegularPosition(1).
        var regularIndex = 0
        var lateIndex = 0
        val positions = items.associate { adInfo ->
            val position: LoadPosition = if (adInfo.isLate) {
                LatePosition(lateIndex++)
            } else {
                RegularPosition(regularIndex++)
            }
            adInfo.id to position
        }

        // Units load one after another, so startDelay and each loadAdUnit call hold back the next
        // unit. Units that are already loaded, still finishing a timed-out attempt, or lacking a
        // loader are skipped.
        items.forEach { adInfo ->
            if (loadedBanners.containsKey(adInfo.id) || attemptJobs.containsKey(adInfo.id)) {
                return@forEach
            }
            val loader = loadedLoaders[adInfo.id] ?: return@forEach
            adInfo.startDelay?.let { startDelay ->
                logger.info("[AdBannerLoadController][loadMissingBanners][${config.name}] Applying startDelay=$startDelay for ${adInfo.id}")
                delay(startDelay.milliseconds)
                checkIsActive()
            }
            val result = loadAdUnit(adInfo, loader, positions[adInfo.id])
            // Only regular units write retryStopped, and each one overwrites it, so the flag
            // reflects the last regular unit tried.
            if (!adInfo.isLate) {
                retryStopped = result is BannerResult.Fail && result.stopRetry
            }
            if (result is BannerResult.Success) {
                loadedBanners[adInfo.id] = result.banner
            }
        }
        // A unit whose timed-out attempt is still running counts as missing here.
        return items.all { loadedBanners.containsKey(it.id) || !it.isRequired }
    }

    /**
     * With no floors, one attempt runs at extraFloor with no floor index. Otherwise floors are
     * tried in list order, waiting floorDelay before each one after the first. The loop stops on
     * Success, Timeout or a terminal Fail, and a non-terminal Fail on the last floor is returned.
     * For floors [2.0, 1.0], extraFloor 0.5 and retryStopped set, attempts run at 2.0, 1.0 and 0.5
     * with indices 0, 1 and 2.
     */
    suspend fun loadAdUnit(adInfo: AdInfo, loader: Loader, position: LoadPosition?): BannerResult {
        val extraFloor = adInfo.refresh?.extraFloor
        val floors = adInfo.floors
        if (floors.isNullOrEmpty()) {
            return loadAttempt(adInfo, loader, extraFloor, null, position)
        }
        val allFloors = if (retryStopped && extraFloor != null) floors + extraFloor else floors
        var result: BannerResult = BannerResult.Fail(false, false)
        allFloors.forEachIndexed { i, floor ->
            if (i > 0) {
                adInfo.floorDelay?.let { floorDelay ->
                    logger.info("[AdBannerLoadController][loadAdUnit][${config.name}] Applying floorDelay=$floorDelay for ${adInfo.id}")
                    delay(floorDelay.milliseconds)
                    checkIsActive()
                }
            }
            val attempt = loadAttempt(adInfo, loader, floor, i, position)
            result = attempt
            when (attempt) {
                is BannerResult.Success, BannerResult.Timeout -> return attempt
                is BannerResult.Fail -> if (attempt.isTerminal) return attempt
            }
        }
        return result
    }

    suspend fun loadAttempt(
        adInfo: AdInfo,
        loader: Loader,
        floor: Float?,
        floorIndex: Int?,
        position: LoadPosition?,
    ): BannerResult {
        // Late units are tagged and reported with secondaryConfig.
        val bannerConfig = if (adInfo.isLate) secondaryConfig else config
        // An impression id exists only when the banner_imp_cd_id flag is on. It is written onto a
        // loaded banner and into the custom data.
        val impressionId = if (isFlagEnabled(runtimeConfig.runtime.banner_imp_cd_id)) {
            idGenerator.generate(16)
        } else {
            null
        }
        // Taken before the request, so the loaded event reports whether any banner existed when
        // this attempt began.
        val hasLoadedBanners = loadedBanners.isNotEmpty()
        val bidResponse = if (adInfo.amazon?.isEnabled == true) amazonBid else null

        // Builds the "v2;..." impression custom data string
        val components = impressionDataProvider.components
        val impCdEnabled = isFlagEnabled(components.runtimeConfig.runtime.banner_imp_cd)
        val hasImpressionId = impressionId != null
        // Custom data exists when either flag applies. Fields of a disabled part are empty
        // strings, so the nine positions stay fixed: with only an impression id the string is
        // v2;;;;;<id>;;;<uuid>.
        val customData = if (!impCdEnabled && !hasImpressionId) {
            null
        } else {
            val sessionNumber = if (impCdEnabled) components.sessionStore.number.toString() else ""
            val deviceId = if (impCdEnabled) components.deviceIdProvider.getDeviceId() else ""
            val sessionSeconds = if (impCdEnabled) {
                components.sessionTimer.getElapsed().inWholeSeconds.toString()
            } else {
                ""
            }
            val advertisingId = if (impCdEnabled) components.advertisingIdProvider.getAdvertisingId() else ""
            val impressionIdValue = if (hasImpressionId) impressionId ?: "" else ""
            val network = if (impCdEnabled) components.attribution.network.orEmpty else ""
            val campaign = if (impCdEnabled) components.attribution.campaign.orEmpty else ""
            val uuidSource = components.uuidSource
            val now = System.currentTimeMillis()
            // Time-seeded random UUID with version 4 and IETF variant bits
            val leastBits = uuidSource.random.nextLong() and 0x3fffffffffffffffL or Long.MIN_VALUE
            // The current time, shifted left by 16 bits, is mixed with a value computed from the
            // random low half, so each attempt needs only one random draw.
            val mostBits = ((now shl 16) xor (6364136223846793005L * leastBits + 1442695040888963407L)) and
                0xf000L.inv() or 0x4000L
            mutableListOf(
                "v2",
                sessionNumber,
                deviceId,
                sessionSeconds,
                advertisingId,
                impressionIdValue,
                network,
                campaign,
                UUID(mostBits, leastBits).toString(),
            ).joinToString(";")
        }

        val request = BannerRequest(
            floor,
            bidResponse,
            customData,
            adInfo.option?.isEnabled,
            adInfo.extraValue,
            adInfo.extraParams,
        )
        // Start time for the durations that handleLoadResult reports.
        val dtStart = currentDuration.value
        val currentFetchId = fetchCounter++
        logger.info("[AdBannerLoadController][fetch][${bannerConfig.name}] adUnitId=${adInfo.id}, floor=$floor, floorIndex=$floorIndex, fetchId=$currentFetchId")
        // The fetch event is emitted before the load starts and carries the same fetch id as the
        // later loaded, error or timeout event.
        events.emit(BannerFetchEvent(adInfo.id, bannerConfig, adInfo.type, floor, floorIndex, currentFetchId))

        val deferred = CompletableDeferred<AdResult>()
        // The load runs in its own job and hands its result to the deferred, so the wait below can
        // give up without stopping the load.
        val job = scope.launch {
            deferred.complete(loader.loadAd(request))
        }
        val maxLoadTime = adInfo.maxLoadTime

        val adResult = try {
            // A zero or negative maxLoadTime means waiting without limit; otherwise a null result
            // marks the timeout.
            if (maxLoadTime.isPositive()) {
                withTimeoutOrNull(maxLoadTime) {
                    deferred.await()
                }
            } else {
                deferred.await()
            }
        } catch (e: CancellationException) {
            job.cancel()
            throw e
        }

        if (adResult != null) {
            return handleLoadResult(
                this,
                bannerConfig,
                adInfo,
                floor,
                dtStart,
                impressionId,
                floorIndex,
                currentFetchId,
                position,
                hasLoadedBanners,
                adResult,
                false,
            )
        }

        // The attempt keeps running in the background and its late result is handled there
        attemptJobs[adInfo.id] = scope.launch {
            // Handles the result with isLate set to true. The entry is removed before a late
            // success is stored, and a late failure leaves the unit unloaded for the next pass.
            val lateResult = handleLoadResult(
                this@BannerLoadController,
                bannerConfig,
                adInfo,
                floor,
                dtStart,
                impressionId,
                floorIndex,
                currentFetchId,
                position,
                hasLoadedBanners,
                deferred.await(),
                true,
            )
            attemptJobs.remove(adInfo.id)
            if (lateResult is BannerResult.Success) {
                loadedBanners[adInfo.id] = lateResult.banner
            }
        }
        logger.info("[AdBannerLoadController][loadAttempt][${bannerConfig.name}] Timeout: adUnitId=${adInfo.id}, floor=$floor, maxLoadTime=$maxLoadTime")
        events.emit(
            BannerTimeoutEvent(adInfo.id, bannerConfig, adInfo.type, floor, floorIndex, currentFetchId, maxLoadTime)
        )
        // Timeout makes loadAdUnit stop without trying the remaining floors.
        return BannerResult.Timeout
    }

    companion object {
        /**
         * On success, copies the attempt's floor, floor index, impression id, fetch id and
         * position onto the banner, then emits a loaded event with the time elapsed since dtStart.
         * A failure is reported through trackLoadErrorEvent and mapped to Fail carrying the
         * error's stopRetry and isTerminal flags.
         */
        suspend fun handleLoadResult(
            controller: BannerLoadController,
            config: BannerConfig,
            ad: AdInfo,
            floor: Float?,
            dtStart: Duration,
            impressionId: String?,
            floorIndex: Int?,
            fetchId: Int,
            position: LoadPosition?,
            hasLoadedBanners: Boolean,
            adResult: AdResult,
            isLate: Boolean,
        ): BannerResult {
            controller.logger.info("[AdBannerLoadController][loadAttempt][${config.name}] adUnitId=${ad.id}, floor=$floor, isLate=$isLate, result=$adResult")
            return when (adResult) {
                is AdResult.Success -> {
                    val banner = adResult.banner

                    banner.floor = floor
                    banner.floorIndex = floorIndex
                    banner.impressionId = impressionId
                    banner.fetchId = fetchId
                    banner.position = position

                    val duration = controller.timeDiffer.getDiff(dtStart)
                    controller.events.emit(
                        BannerLoadedEvent(
                            banner.auctionId,
                            impressionId,
                            duration,
                            config,
                            floor,
                            floorIndex,
                            fetchId,
                            position,
                            hasLoadedBanners,
                            isLate,
                        )
                    )

                    BannerResult.Success(banner)
                }
                is AdResult.Failure -> {
                    val duration = controller.timeDiffer.getDiff(dtStart)
                    controller.trackLoadErrorEvent(adResult.error, duration, ad, config, floor, floorIndex, fetchId, isLate)
                    BannerResult.Fail(adResult.error.stopRetry, adResult.error.isTerminal)
                }
            }
        }
    }

}
