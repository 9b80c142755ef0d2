// Stand-in for the AppLovin MAX SDK's own ad class, which can't be had here: the ads that the MAX stand-ins serve.
package com.applovin.impl

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxNativeAd
import org.json.JSONObject

@Suppress("ClassName")
class c3(
    override val adUnitId: String?,
    override val format: MaxAdFormat,
    override val networkName: String? = "AppLovin",
    override val revenue: Double = 0.0,
    override val revenuePrecision: String? = "estimated",
    override val waterfall: MaxAdWaterfallInfo? = null,
    override val nativeAd: MaxNativeAd? = null,
    override val networkPlacement: String? = null,
    override val creativeId: String? = null,
    override val dspName: String? = null,
) : MaxAd {
    /** The ad's payload as the SDK holds it. */
    fun g(): JSONObject = JSONObject().put("ad_unit_id", adUnitId).put("format", format.label).put("network", networkName)
}
