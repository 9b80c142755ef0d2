// Stand-in for the Maticoo SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.maticoo.sdk.core

object MaticooAds {
    @JvmStatic fun getSDKVersion(): String = "1.7.0"
}
