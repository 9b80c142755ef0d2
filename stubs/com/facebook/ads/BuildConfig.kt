// Stand-in for the Meta Audience Network SDK's BuildConfig, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.facebook.ads

object BuildConfig {
    @JvmField val VERSION_NAME: String = "6.18.0"
}
