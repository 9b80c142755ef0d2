// Stand-in for Google Mobile Ads' MobileAds, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.google.android.gms.ads

object MobileAds {
    @JvmStatic fun getVersion(): VersionInfo = VersionInfo(23, 6, 0)
}

class VersionInfo(private val major: Int, private val minor: Int, private val micro: Int) {
    override fun toString(): String = "$major.$minor.$micro"
}
