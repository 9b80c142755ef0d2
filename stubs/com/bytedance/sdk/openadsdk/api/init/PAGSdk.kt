// Stand-in for the Pangle SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.bytedance.sdk.openadsdk.api.init

object PAGSdk {
    @JvmStatic fun getSDKVersion(): String = "6.2.0.5"
}
