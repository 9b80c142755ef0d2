// Stand-in for the Firebase Messaging SDK's BuildConfig, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.google.firebase.messaging

object BuildConfig {
    @JvmField val VERSION_NAME: String = "24.0.0"
}
