/*
 * Loads and shows AdMob rewarded ads as suspending calls. Each call switches to the components'
 * main dispatcher and runs LoadRewardedBlock or ShowRewardedBlock there. The loaded ad is kept in
 * rewardedAd, and readiness depends on it and on the inherited callback.
 */
package pellevan.saykit.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;

public final class AdMobRewardedLoader extends AdLoader {

    public RewardedAd rewardedAd;

    public AdMobRewardedLoader(final String adUnitId, final LoaderConfig settings) {
        super(adUnitId, settings);
    }

    @Override
    public Object load(final AdRequest request, final AdMobLoadContinuation continuation) {
        // withContext either suspends or finishes at once. The suspension marker must be passed
        // back unchanged so the caller resumes later; a finished result is replaced by Unit.
        Object result = BuildersKt.withContext(((ComponentsProvider) components.getDispatchers()).mainDispatcher.getValue(), new LoadRewardedBlock(this, request, null), continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public String getLoaderName() {
        return "AdMobRewardedLoader";
    }

    @Override
    public AdType getAdType() {
        return AdType.Rewarded;
    }

    @Override
    public boolean isReady() {
        // Ready only when both an ad and a callback are present; either one being null reports not
        // ready.
        return rewardedAd != null && callback != null;
    }

    @Override
    public Object show(final Activity activity, final AdMobShowContinuation continuation) {
        // Same suspension handling as load: the marker is passed through, and an immediate result
        // becomes Unit.
        Object result = BuildersKt.withContext(((ComponentsProvider) components.getDispatchers()).mainDispatcher.getValue(), new ShowRewardedBlock(this, activity, null), continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
