// Stand-in for the Adjust SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.adjust.sdk

object Adjust {
    @JvmStatic fun getSdkVersion(): String = "android5.0.0"
}
