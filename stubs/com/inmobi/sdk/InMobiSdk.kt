// Stand-in for the InMobi SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.inmobi.sdk

object InMobiSdk {
    @JvmStatic fun getVersion(): String = "10.7.7"
}
