// Stand-in for the Smaato SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.smaato.sdk.core

object SmaatoSdk {
    @JvmStatic fun getVersion(): String = "22.7.0"
}
