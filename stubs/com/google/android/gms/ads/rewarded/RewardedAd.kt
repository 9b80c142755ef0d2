// Stand-in for Google Mobile Ads' rewarded ad, which can't be had here: it loads and shows on the main
// thread, and on show grants its reward, then closes.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        val callback = fullScreenContentCallback
        main.post {
            callback?.onAdShowedFullScreenContent()
            // The reward is always one "reward" here, unlike Google Mobile Ads, where its type and
            // amount come from the ad unit's settings.
            listener.onUserEarnedReward(RewardItem("reward", 1))
            callback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            main.post {
                if (adUnitId.isBlank()) callback.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id"))
                else callback.onAdLoaded(RewardedAd(adUnitId))
            }
        }
    }
}
