// Stand-in for the AppLovin MAX SDK's rewarded listener, which can't be had here.
package com.applovin.mediation

interface MaxRewardedAdListener {
    fun onAdLoaded(ad: MaxAd) {}
    fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
    fun onAdDisplayed(ad: MaxAd) {}
    fun onAdHidden(ad: MaxAd) {}
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}
