// Stand-in for the Vungle SDK's BuildConfig, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.vungle.ads

object BuildConfig {
    @JvmField val VERSION_NAME: String = "7.4.1"
}
