/*
 * Holds Gson-read refresh settings for banner and native ads on a set of networks. It answers
 * whether a loaded ad's network and mediation fall under these settings, and turns the banner or
 * native half into AdBannerConfig.Timeouts.
 */
package pellevan.saykit.ads

import com.google.gson.annotations.SerializedName

internal data class AdBannerNetworkConfig(
    @SerializedName("networks") val networks: List<String>? = null,
    @SerializedName("mts") val mediations: List<AdMediation>? = null,
    @SerializedName("bnr_rt") val bannerRefreshTimeout: Int? = null,
    @SerializedName("ntv_rt") val nativeRefreshTimeout: Int? = null,
    @SerializedName("bnr_min_rt") val bannerMinRefreshTimeout: Int? = null,
    @SerializedName("bnr_min_cpm") val bannerMinCpm: Long? = null,
    @SerializedName("ntv_min_rt") val nativeMinRefreshTimeout: Int? = null,
    @SerializedName("ntv_min_cpm") val nativeMinCpm: Long? = null,
) {
    fun matches(networkName: String, mediation: AdMediation): Boolean {
        if (networkName.isBlank()) return false
        if (mediation in mediations.orEmpty()) {
            for (name in networks.orEmpty()) {
                // Matching runs substring both ways ignoring case, so networkName "AdMob Bidding"
                // matches entry "admob", and networkName "ad" matches it too. A null mediations or
                // networks list never matches.
                if (name.isNotBlank() && (networkName.contains(name, ignoreCase = true) || name.contains(networkName, ignoreCase = true))) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Keys missing from the config stay null in the resulting Timeouts.
     */
    fun toTimeouts(isNative: Boolean): AdBannerConfig.Timeouts = if (isNative) {
        AdBannerConfig.Timeouts(
            refreshTimeout = nativeRefreshTimeout,
            minRefreshTimeout = nativeMinRefreshTimeout,
            minCpm = nativeMinCpm,
        )
    } else {
        AdBannerConfig.Timeouts(
            refreshTimeout = bannerRefreshTimeout,
            minRefreshTimeout = bannerMinRefreshTimeout,
            minCpm = bannerMinCpm,
        )
    }
}
