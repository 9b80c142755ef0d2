// Stand-in for the Moloco SDK's BuildConfig, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.moloco.sdk

object BuildConfig {
    @JvmField val SDK_VERSION_NAME: String = "3.3.0"
}
