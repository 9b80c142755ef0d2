// Stand-in for the Ogury SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.ogury.sdk

object Ogury {
    @JvmStatic fun getSdkVersion(): String = "5.8.0"
}
