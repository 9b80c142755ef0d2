// Stand-in for the Amazon APS SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.amazon.aps.ads

object Aps {
    @JvmStatic fun getSdkVersion(): String = "aps-android-9.10.0"
}
