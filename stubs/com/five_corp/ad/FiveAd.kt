// Stand-in for the FiveAd (LINE) SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.five_corp.ad

object FiveAd {
    @JvmStatic fun getSdkSemanticVersion(): String = "2.8.20240827"
}
