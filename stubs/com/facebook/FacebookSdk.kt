// Stand-in for the Facebook core SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.facebook

object FacebookSdk {
    @JvmStatic fun getSdkVersion(): String = "17.0.0"
}
