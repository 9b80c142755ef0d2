/*
 * Forwards ad revenue to TikTok. onAdRevenue requires the runtime flag tiktok_ads_revenue to be 1
 * and the amount to be finite and positive. When sessionCheckEnabled is set and the session
 * setting is 0 or below, it sends the event at once through trackTikTokEvent. Otherwise, or when
 * that send fails, it adds the amount to a per-key total in RevenueStoreImpl and saves the store.
 * Send and init failures go to both the logger and analytics.
 */
package pellevan.saykit.ads;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTAdRevenueEvent;

import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class TikTokManager implements TikTokApi, TikTokDependencies {

    public final TikTokDependencies deps;
    /**
     * Both flags start false; of the two, only sessionCheckEnabled is read here.
     */
    public boolean revenueEnabled;
    public boolean sessionCheckEnabled;

    public TikTokManager(SdkComponents components) {
        this.deps = components;
    }

    @Override public Tracker getTracker() {
        return deps.getTracker();
    }

    @Override public Logger getLogger() {
        return deps.getLogger();
    }

    @Override public Analytics getAnalytics() {
        return deps.getAnalytics();
    }

    @Override public DispatcherProvider getDispatchers() {
        return deps.getDispatchers();
    }

    @Override public RevenueStore getRevenueStore() {
        return deps.getRevenueStore();
    }

    public boolean trackTikTokEvent(RevenueEvent event, String countryCode) {
        try {
            // The getTracker result is discarded; the event goes straight to TikTokBusinessSdk.
            deps.getTracker();
            // The payload map is wrapped in a JSONObject for TikTok's revenue event builder.
            Map map = event.toPayload(countryCode);
            TikTokBusinessSdk.trackTTEvent(TTAdRevenueEvent.newBuilder(new JSONObject(map)).build());
            return true;
        } catch (Throwable e) {
            logSendError(e);
            return false;
        }
    }

    @Override public RuntimeConfig getRuntimeConfig() {
        return deps.getRuntimeConfig();
    }

    @Override public CoroutineScope getCoroutineScope() {
        return deps.getCoroutineScope();
    }

    @Override public CountryCodeProvider getCountryCode() {
        return deps.getCountryCode();
    }

    @Override public ComponentHolder getRemoteConfig() {
        return deps.getRemoteConfig();
    }

    public void onAdRevenue(AdData ad) {
        // runtime settings are read from the shared config store
        deps.getRuntimeConfig();
        // Any other value, including 0, turns tracking off.
        if (ConfigStorage.getCurrent().getRuntime().getTiktok_ads_revenue() != 1) {
            return;
        }

        RevenueEvent event = ad.getRevenueEvent();
        // Rejects NaN, because the comparison fails on it, and infinities, which exceed MAX_VALUE,
        // as well as zero and negative amounts.
        if (event == null || !(Math.abs(event.amount) <= Double.MAX_VALUE) || event.amount <= 0) {
            return;
        }

        if (sessionCheckEnabled) {
            deps.getRuntimeConfig();
            if (ConfigStorage.getCurrent().getRuntime().getTiktok_ads_revenue_session() <= 0) {
                String countryCode = ((CountryCodeProviderImpl) deps.getCountryCode()).getCode();
                // A null country code is sent as ""; a successful send returns, and a failed one
                // falls through to storing.
                if (trackTikTokEvent(event, countryCode == null ? "" : countryCode)) {
                    return;
                }
            }
        }

        RevenueStoreImpl revenueStore = (RevenueStoreImpl) deps.getRevenueStore();
        // The map is changed in place; for example, a stored total of 1.5 plus an amount of 0.25
        // stores 1.75 under the event key.
        Map totals = (Map) revenueStore.totals.getValue();
        double prevRevenue = 0.0;
        Double prev = (Double) totals.get(event.key);
        if (prev != null) {
            prevRevenue = prev;
        }
        totals.put(event.key, prevRevenue + event.amount);
        // The store is saved after every update.
        revenueStore.save();
    }


    public void logSendError(Throwable throwable) {
        SdkLog.log(getLogger(), "TikTokManager", "send", null, throwable, 4);
        // Only the throwable's message is sent, and it may be null.
        Analytics.trackEvent(getAnalytics(), "sk_exception", 0, 0, 0, "[TikTokManager][send] failed", throwable.getMessage(), 638);
    }

    public void logInitError(int errorCode, String errorMessage) {
        // For example, code 3 with message "x" gives "code=3, message=x".
        String details = "code=" + errorCode + ", message=" + errorMessage;
        SdkLog.log(getLogger(), "TikTokManager", "init", details, null, 8);

        Analytics.trackEvent(getAnalytics(), "sk_error", 0, 0, 0, "[TikTokManager][init] " + details, null, 894);
    }
}
