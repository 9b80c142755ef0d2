// Stand-in for the Firebase common SDK's BuildConfig, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.google.firebase

object BuildConfig {
    @JvmField val VERSION_NAME: String = "21.0.0"
}
