// Stand-in for the AppLovin MAX SDK's rewarded ad, which can't be had here: one instance per ad unit id;
// it loads on the main thread (a blank ad unit id fails), and on show pays its revenue, grants the
// reward and hides.
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.impl.c3
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdExpirationListener
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

class MaxRewardedAd private constructor(private val adUnitId: String) {
    private var listener: MaxRewardedAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    /**
     * This listener is stored but never called here, unlike the MAX SDK, which calls it after
     * reloading an expired ad.
     */
    private var expirationListener: MaxAdExpirationListener? = null
    private var loadedAd: MaxAd? = null
    val localExtraParameters = mutableMapOf<String, Any?>()
    val extraParameters = mutableMapOf<String, String?>()

    fun setListener(listener: MaxRewardedAdListener) { this.listener = listener }
    fun setRevenueListener(listener: MaxAdRevenueListener) { revenueListener = listener }
    fun setExpirationListener(listener: MaxAdExpirationListener) { expirationListener = listener }
    fun setLocalExtraParameter(key: String, value: Any?) { localExtraParameters[key] = value }
    fun setExtraParameter(key: String, value: String?) { extraParameters[key] = value }

    val isReady: Boolean get() = loadedAd != null

    /**
     * Any non-blank ad unit id loads at once, with a fixed revenue and no network request, unlike
     * the MAX SDK, whose fills and revenue come from ad networks.
     */
    fun loadAd() {
        main.post {
            if (adUnitId.isBlank()) {
                listener?.onAdLoadFailed(adUnitId, MaxError(-5001, "Invalid ad unit id"))
            } else {
                val ad = c3(adUnitId, MaxAdFormat.REWARDED, revenue = REVENUE)
                loadedAd = ad
                listener?.onAdLoaded(ad)
            }
        }
    }

    fun showAd(placement: String?, customData: String?, activity: Activity) {
        val ad = loadedAd ?: return
        loadedAd = null
        main.post {
            listener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            listener?.onUserRewarded(ad, object : MaxReward {
                override val label = "reward"
                override val amount = 1
            })
            listener?.onAdHidden(ad)
        }
    }

    companion object {
        private const val REVENUE = 0.01
        private val main = Handler(Looper.getMainLooper())
        private val instances = mutableMapOf<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String): MaxRewardedAd = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
