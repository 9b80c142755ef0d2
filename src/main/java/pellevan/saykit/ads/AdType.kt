/*
 * Lists the ad formats with their lowercase string values; both aliases name this same enum.
 */
package pellevan.saykit.ads

enum class AdType(val value: String) {
    Banner("banner"),
    Native("native"),
    Interstitial("interstitial"),
    Rewarded("rewarded");

    fun isNative(): Boolean = this == Native
}

typealias AdBannerType = AdType
typealias BannerType = AdType
