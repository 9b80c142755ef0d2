// Stand-in for the AppLovin MAX SDK's ad types, which can't be had here: the members the SDK calls.
package com.applovin.mediation

import android.os.Bundle

interface MaxAd {
    val adUnitId: String?
    val format: MaxAdFormat
    val networkName: String?
    val networkPlacement: String?
    val creativeId: String?
    val dspName: String?
    val revenue: Double
    val revenuePrecision: String?
    val waterfall: MaxAdWaterfallInfo?
    val nativeAd: MaxNativeAd?
}

/**
 * Only two formats exist here, unlike the MAX SDK, which also defines banner, interstitial and
 * other formats.
 */
class MaxAdFormat(val label: String) {
    companion object {
        @JvmField val REWARDED = MaxAdFormat("REWARDED")
        @JvmField val NATIVE = MaxAdFormat("NATIVE")
    }
}

class MaxNativeAd(val mediaContentAspectRatio: Float)

class MaxError(val code: Int, val message: String)

interface MaxReward {
    val label: String
    val amount: Int
}

class MaxMediatedNetworkInfo(val name: String)

class MaxAdWaterfallInfo(val latencyMillis: Long, val networkResponses: List<MaxNetworkResponseInfo>?)

class MaxNetworkResponseInfo(
    val adLoadState: AdLoadState?,
    val isBidding: Boolean,
    val latencyMillis: Long,
    val error: MaxError?,
    val credentials: Bundle?,
    val mediatedNetwork: MaxMediatedNetworkInfo?,
) {
    enum class AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, AD_LOAD_FAILED }
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

fun interface MaxAdExpirationListener {
    fun onExpiredAdReloaded(expiredAd: MaxAd, newAd: MaxAd)
}
