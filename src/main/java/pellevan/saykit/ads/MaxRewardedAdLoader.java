/*
 * Adapts an AppLovin MAX rewarded ad to AdLoader. initialize fetches the MaxRewardedAd for the
 * unit id once and registers this loader as its listener. Every other call is forwarded to that
 * instance and does nothing while it is null, so calls made before initialize are dropped. Rewards
 * become AdEventMessage values emitted on the inherited events flow.
 */
package pellevan.saykit.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MaxRewardedAdLoader extends AdLoader implements MaxRewardedAdListener {

    public MaxRewardedAd rewardedAd;
    public boolean initialized;

    public MaxRewardedAdLoader(String adUnitId, LoaderParams params) {
        super(adUnitId, params);
    }

    @Override
    public void initialize(String adUnitId) {
        // Later calls return here even with another unit id, so the first instance is kept.
        if (initialized) {
            return;
        }
        MaxRewardedAd instance = MaxRewardedAd.getInstance(adUnitId);
        instance.setListener(this);
        this.rewardedAd = instance;
        initialized = true;
    }

    @Override
    public void setLocalParameter(String key, Object value) {
        MaxRewardedAd ad = rewardedAd;
        if (ad != null) {
            ad.setLocalExtraParameter(key, value);
        }
    }

    @Override
    public String getLoaderName() {
        return "MaxRewardedLoader";
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isReady() {
        MaxRewardedAd ad = rewardedAd;
        // False before initialize; after that, whatever MAX reports.
        return ad != null && ad.isReady();
    }

    @Override
    public void requestLoad() {
        MaxRewardedAd ad = rewardedAd;
        if (ad != null) {
            ad.loadAd();
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        AdConfig adConfig = config;
        // Metadata is built from the inherited config when one is present; otherwise null is
        // passed on.
        AdMetadata adMetadata = adConfig != null
                ? new AdMetadata(adConfig.unitId, adConfig.placement, adConfig.format, adConfig.network, adConfig.extras)
                : null;

        AdEvent adEvent = createEvent(new AdEventData(ad, adMetadata, adUnitId), "onUserRewarded");
        AdEventMessage adEventMessage = new AdEventMessage(adEvent);
        events.tryEmit(adEventMessage);
    }

    @Override
    public void setRevenueListener(final Function1 listener) {
        final MaxRewardedAd ad = rewardedAd;
        if (ad != null) {
            // Attached only if initialize has already run; a listener set earlier is not kept.
            ad.setRevenueListener(revenueAd -> listener.invoke(revenueAd));
        }
    }

    @Override
    public void setExpirationListener(final Function2 listener) {
        final MaxRewardedAd ad = rewardedAd;
        if (ad != null) {
            ad.setExpirationListener((oldAd, newAd) -> listener.invoke(oldAd, newAd));
        }
    }

    @Override
    public void setExtraParameter(String key, String value) {
        MaxRewardedAd ad = rewardedAd;
        if (ad != null) {
            ad.setExtraParameter(key, value);
        }
    }

    @Override
    public void show(Activity activity, String placement) {
        MaxRewardedAd ad = rewardedAd;
        if (ad != null) {
            // The null is the custom data argument; the placement tags the impression.
            ad.showAd(placement, null, activity);
        }
    }
}
