/*
 * Holds the live ad mediation config: buildConfig creates it from the config and mediation
 * payloads, and applyFetchResponse later merges fetch responses into it. Both run the same apply
 * steps, where a null input keeps the current value and a changed non-null value is written and
 * logged in its old and new form. Live fetch lists and post-bid force-try counts are not stored;
 * they are emitted on four shared flows from coroutines started in scope. config is lateinit, so
 * buildConfig must run before applyFetchResponse or any apply step that reads config. Members such
 * as analytics, scope and context come from the MediationHost delegate.
 */
package pellevan.saykit.ads

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.shared.util.isTablet
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Implements ConfigStore and forwards every MediationHost member to host, which supplies the
 * analytics, scope and context used below.
 */
internal class AdMediationConfigStore(
    host: MediationHostImpl,
) : ConfigStore,
    MediationHost by host
{
    // Each flow keeps one extra buffered slot and drops the oldest value on overflow, so emit
    // never suspends and a slow collector sees only the newest list; with no replay, values
    // emitted while nobody collects are lost.
    val interstitialFetchChanges = MutableSharedFlow<List<Any?>>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val rewardedFetchChanges = MutableSharedFlow<List<Any?>>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    // Same buffering as the fetch flows, carrying the force-try counts sent by applyForceTry.
    val interstitialForceTryChanges = MutableSharedFlow<Int>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val rewardedForceTryChanges = MutableSharedFlow<Int>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    // Assigned only in buildConfig; reading it before that throws
    // UninitializedPropertyAccessException.
    lateinit var config: AdMediationConfig

    // Merges a fetch response into config: absent fields keep their current values, and each apply
    // step logs only values that actually changed.
    fun applyFetchResponse(response: FetchResponse) {
        response.srvInterstitialPayload?.let { config.interstitial.srvPayload = it }
        response.srvRewardedPayload?.let { config.rewarded.srvPayload = it }
        applyBaseLoaders(response.interstitialBaseLoaders, response.rewardedBaseLoaders)
        applyPreBid(response.interstitialPreBid, response.rewardedPreBid)
        applyPostBid(response.interstitialPostBid, response.rewardedPostBid)
        applyLite(response.interstitialLite)
        applyBannerUnits(response.bannerLoaders, response.nativeLoaders)

        val liveFetchInterstitial = response.interstitialFetch
        val liveFetchRewarded = response.rewardedFetch
        // Live fetch lists are logged only when Debug level is enabled for this event, then
        // emitted instead of being written into config.
        if (liveFetchInterstitial != null || liveFetchRewarded != null) {
            (analytics as DebugAnalytics).apply {
                if (isEnabled("sk_live_fetch", LogLevel.Debug)) {
                    LogHelper.log(this, "sk_live_fetch", payloadOf("int_fetch" to liveFetchInterstitial, "rew_fetch" to liveFetchRewarded))
                }
            }

            if (liveFetchInterstitial != null) {
                // Emitting inside launch keeps this method non-suspending, and with DROP_OLDEST
                // the emit itself never waits for collectors.
                scope.launch { interstitialFetchChanges.emit(liveFetchInterstitial) }
            }

            if (liveFetchRewarded != null) {
                scope.launch { rewardedFetchChanges.emit(liveFetchRewarded) }
            }
        }

        applyNetworkSettings(response.networkSettings)
        applyBannerNetworkSettings(response.bannerNetworkSettings)
    }

    // Creates config from scratch, replacing any earlier one, then fills it through the same apply
    // steps a fetch response uses.
    fun buildConfig(configPayload: ConfigPayload, mediationPayload: MediationPayload) {
        val amazonApsEnabled = FlagParser.parse(mediationPayload.amazon_aps_enabled)
        // Tablets use the leader banner slot id, other devices use the regular banner slot id.
        val bannerSlotId =
            if (context.isTablet()) mediationPayload.amazon_aps_banner_leader_slot_id else mediationPayload.amazon_aps_banner_slot_id
        // Flattens the parsed mediation groups into a list of distinct loader types; a null parse
        // result gives an empty list.
        val loaders = MediationParser.parsedItems(mediationPayload.mediation)
            ?.flatten()
            ?.distinctBy { it.type }
            .orEmpty()
            .map { it.type }
            .distinct()
        // All three Amazon slot ids pass takeIf { amazonApsEnabled }, so with APS disabled they
        // are null even when the payload has them; networkSettings starts empty and is filled
        // below only if the payload carries a list.
        config = AdMediationConfig(
            loaders = loaders,
            networkSettings = emptyList(),
            interstitial = SlotConfig(
                amazonSlotId = mediationPayload.amazon_aps_inter_slot_id?.takeIf { amazonApsEnabled }?.trimOrNullIfBlank(),
                uiEnabled = FlagParser.parse(mediationPayload.interstitial_ui_enabled)
            ),
            rewarded = SlotConfig(
                amazonSlotId = mediationPayload.amazon_aps_rewarded_slot_id?.takeIf { amazonApsEnabled }?.trimOrNullIfBlank()
            ),
            banner = SlotId(
                amazonSlotId = bannerSlotId?.takeIf { amazonApsEnabled }?.trimOrNullIfBlank()
            ),
            inplay = InplayId(mediationPayload.inplay_id?.trimOrNullIfBlank()),
            debugMediation = FlagParser.parse(configPayload.debug_mediation),
            amazonApsEnabled = amazonApsEnabled,
            amazonApsAppId = mediationPayload.amazon_aps_app_id?.trimOrNullIfBlank()
        )
        // These steps must follow the assignment above because they read and modify the new
        // config.
        mediationPayload.srv_interstitial_payload?.let { config.interstitial.srvPayload = it }
        mediationPayload.srv_rewarded_payload?.let { config.rewarded.srvPayload = it }
        applyBaseLoaders(mediationPayload.interstitialBaseLoaders, mediationPayload.rewardedBaseLoaders)
        applyPreBid(mediationPayload.interstitialPreBiddingLoader, mediationPayload.rewardedPreBiddingLoader)
        applyPostBid(mediationPayload.interstitialPostBiddingLoader, mediationPayload.rewardedPostBiddingLoader)
        applyLite(mediationPayload.interstitialLiteLoader)
        applyBannerUnits(mediationPayload.bannerLoaders, mediationPayload.nativeLoaders)
        applyNetworkSettings(mediationPayload.networkSettings)
        applyBannerNetworkSettings(mediationPayload.bannerNetworkSettings)
    }

    // Publishes force-try counts on the two force-try flows and reports both in one analytics
    // event.
    fun applyForceTry(postBidForceTry: PostBidForceTry) {
        val interstitialForceTry = postBidForceTry.interstitial
        val rewardedForceTry = postBidForceTry.rewarded

        // Both counts null means nothing to report, so no emit and no analytics event.
        if (interstitialForceTry == null && rewardedForceTry == null) {
            return
        }

        if (interstitialForceTry != null) {
            scope.launch { interstitialForceTryChanges.emit(interstitialForceTry) }
        }

        if (rewardedForceTry != null) {
            scope.launch { rewardedForceTryChanges.emit(rewardedForceTry) }
        }

        // A missing side is reported as 0; for example interstitial=3 and rewarded=null sends
        // interstitial=3, rewarded=0.
        Analytics.send(analytics, "sk_post_bid_force_try", interstitial = interstitialForceTry ?: 0, rewarded = rewardedForceTry ?: 0)
    }

    // Old lists are captured before assignment so the log can show the before and after pair.
    fun applyBaseLoaders(interstitial: List<String>?, rewarded: List<String>?) {
        val oldInterstitialLoaders = config.interstitial.baseLoaders
        val oldRewardedLoaders = config.rewarded.baseLoaders

        interstitial?.let { config.interstitial.baseLoaders = it }
        rewarded?.let { config.rewarded.baseLoaders = it }

        // Since && binds tighter than ||, this logs when either supplied list differs from its old
        // value; a side that was not supplied appears as null in the new payload.
        if (interstitial != null && interstitial != oldInterstitialLoaders ||
            rewarded != null && rewarded != oldRewardedLoaders) {
            LogHelper.log(analytics, "sk_live_ad_unit", payloadOf(
                "interstitial_loaders" to oldInterstitialLoaders,
                "rewarded_loaders" to oldRewardedLoaders
            ), payloadOf(
                "interstitial_loaders" to interstitial,
                "rewarded_loaders" to rewarded
            ))
        }
    }

    // Keeps the current list when networkSettings is null; a changed list is logged only at Debug
    // level, with both lists serialised to JSON using explicit generic types.
    fun applyNetworkSettings(networkSettings: List<AdNetworkConfig>?) {
        val oldNetworkSettings = config.networkSettings
        networkSettings?.let { config.networkSettings = it }

        if (networkSettings != null && networkSettings != oldNetworkSettings) {
            (analytics as DebugAnalytics).apply {
                if (isEnabled("sk_live_network_settings", LogLevel.Debug)) {
                    LogHelper.log(
                        this,
                        "sk_live_network_settings",
                        JsonUtil.toJson(oldNetworkSettings, object : TypeToken<List<AdNetworkConfig>>() {}.type),
                        JsonUtil.toJson(networkSettings, object : TypeToken<List<AdNetworkConfig>>() {}.type)
                    )
                }
            }
        }
    }

    // Unlike the other apply steps, a null list returns before anything else happens, and the
    // refresh-timeout warnings run only when the list actually changed.
    fun applyBannerNetworkSettings(bannerNetworkSettings: List<AdBannerNetworkConfig>?) {
        val oldBannerNetworkSettings = config.banner.bannerNetworkSettings

        if (bannerNetworkSettings == null) {
            return
        }

        config.banner.bannerNetworkSettings = bannerNetworkSettings

        if (bannerNetworkSettings != oldBannerNetworkSettings) {
            (analytics as DebugAnalytics).apply {
                if (isEnabled("sk_live_banner_network_settings", LogLevel.Debug)) {
                    LogHelper.log(
                        this,
                        "sk_live_banner_network_settings",
                        JsonUtil.toJson(oldBannerNetworkSettings, object : TypeToken<List<AdBannerNetworkConfig>>() {}.type),
                        JsonUtil.toJson(bannerNetworkSettings, object : TypeToken<List<AdBannerNetworkConfig>>() {}.type)
                    )
                }
            }

            // Each entry's four timeouts are checked against the refresh and minimum-refresh
            // floors and labelled by the entry's comma-joined network names.
            for (networkSettings in bannerNetworkSettings) {
                val networks = networkSettings.networks.orEmpty().joinToString(",")

                warnIfBelowMinimum(networks, "bnr_rt", networkSettings.bannerRefreshTimeout, RefreshTimeouts.refresh)
                warnIfBelowMinimum(networks, "ntv_rt", networkSettings.nativeRefreshTimeout, RefreshTimeouts.refresh)

                warnIfBelowMinimum(networks, "bnr_min_rt", networkSettings.bannerMinRefreshTimeout, RefreshTimeouts.minRefresh)
                warnIfBelowMinimum(networks, "ntv_min_rt", networkSettings.nativeMinRefreshTimeout, RefreshTimeouts.minRefresh)
            }
        }
    }

    // Same keep-if-null, log-if-changed rule as applyBaseLoaders, applied to the banner and native
    // unit lists.
    fun applyBannerUnits(bannerUnits: List<String>?, nativeUnits: List<String>?) {
        val oldBannerUnits = config.banner.bannerUnits
        val oldNativeUnits = config.banner.nativeUnits

        bannerUnits?.let { config.banner.bannerUnits = it }
        nativeUnits?.let { config.banner.nativeUnits = it }

        if (bannerUnits != null && bannerUnits != oldBannerUnits ||
            nativeUnits != null && nativeUnits != oldNativeUnits) {
            LogHelper.log(analytics, "sk_live_banner_units", payloadOf(
                "banner" to oldBannerUnits,
                "native" to oldNativeUnits
            ), payloadOf(
                "banner" to bannerUnits,
                "native" to nativeUnits
            ))
        }
    }

    // Treats timeout as whole seconds, and a null timeout is never warned about; for example
    // timeout=10 becomes 10s and sends sk_warning when minValue is larger, such as 15s, while an
    // equal value passes because the test is strict.
    fun warnIfBelowMinimum(networks: String, name: String, timeout: Int?, minValue: Duration) {
        if (timeout == null) {
            return
        }

        val duration = timeout.toDuration(DurationUnit.SECONDS)

        if (duration < minValue) {
            Analytics.send(analytics, "sk_warning", message =
                "[AdMediationConfigStore] banner_network_settings $networks: $name=$duration is less than $minValue"
            )
        }
    }

    // Routes both pre-bid states through applyState using the bound accessors on config.
    fun applyPreBid(interstitial: PreBidState?, rewarded: PreBidState?) {
        applyState(
            interstitial,
            rewarded,
            ::getInterstitialPreBidState,
            ::getRewardedPreBidState,
            ::setInterstitialPreBidState,
            ::setRewardedPreBidState,
            name = "sk_pre_bid_state"
        )
    }

    fun applyPostBid(interstitial: PostBidState?, rewarded: PostBidState?) {
        applyState(
            interstitial,
            rewarded,
            ::getInterstitialPostBidState,
            ::getRewardedPostBidState,
            ::setInterstitialPostBidState,
            ::setRewardedPostBidState,
            name = "sk_post_bid_state",
        )
    }

    // Lite state is supplied only for interstitial: rewarded is passed as null, so the rewarded
    // lite state is read for the log but never changed here.
    fun applyLite(lite: LiteState?) {
        applyState(
            lite, null,
            ::getInterstitialLiteState,
            ::getRewardedLiteState,
            ::setInterstitialLiteState,
            ::setRewardedLiteState,
            name = "sk_lite_state"
        )
    }

    // Shared logic for the bid-state steps: it snapshots both old states, writes each non-null new
    // state, then sends one analytics event named name if either written state differs. For
    // example interstitial=A over an old A with rewarded=null sends nothing, while interstitial=B
    // over an old A sends from (A, old rewarded) to (B, null).
    fun <T : BidState> applyState(
        interstitial: T?,
        rewarded: T?,
        getInterstitial: () -> T,
        getRewarded: () -> T,
        setInterstitial: (T) -> Unit,
        setRewarded: (T) -> Unit,
        name: String,
    ) {
        // The snapshots must come first; reading them after the setters would compare new against
        // new and never report a change.
        val oldInterstitial = getInterstitial()
        val oldRewarded = getRewarded()
        interstitial?.let(setInterstitial)
        rewarded?.let(setRewarded)

        if (interstitial != null && interstitial != oldInterstitial ||
            rewarded != null && rewarded != oldRewarded) {
            Analytics.send(
                analytics,
                name,
                from = statePayloadOf(
                    "interstitial" to oldInterstitial,
                    "rewarded" to oldRewarded
                ),
                to = statePayloadOf(
                    "interstitial" to interstitial,
                    "rewarded" to rewarded
                )
            )
        }
    }

    // Private accessors that applyPreBid, applyPostBid and applyLite pass to applyState as
    // function references.
    private fun getInterstitialPostBidState() = config.interstitial.postBidState
    private fun getRewardedPostBidState() = config.rewarded.postBidState
    private fun getInterstitialPreBidState() = config.interstitial.preBidState
    private fun getRewardedPreBidState() = config.rewarded.preBidState
    private fun getInterstitialLiteState() = config.interstitial.liteState
    private fun getRewardedLiteState() = config.rewarded.liteState
    private fun setInterstitialPreBidState(value: PreBidState) { config.interstitial.preBidState = value }
    private fun setInterstitialPostBidState(value: PostBidState) { config.interstitial.postBidState = value }
    private fun setInterstitialLiteState(value: LiteState) { config.interstitial.liteState = value }
    private fun setRewardedPreBidState(value: PreBidState) { config.rewarded.preBidState = value }
    private fun setRewardedPostBidState(value: PostBidState) { config.rewarded.postBidState = value }
    private fun setRewardedLiteState(value: LiteState) { config.rewarded.liteState = value }
}
