// Stand-in for the YSO Network SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.ysocorp.ysonetwork

object YsoNetwork {
    @JvmStatic fun getSdkVersion(): String = "1.1.0"
}
