// Stand-in for the AppLovin MAX SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.applovin.sdk

object AppLovinSdk {
    const val VERSION: String = "13.0.0"
}
