// Stand-in for the Chartboost SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.chartboost.sdk

object Chartboost {
    @JvmStatic fun getSDKVersion(): String = "9.7.0"
}
