// Stand-in for the Adjust SDK, which can't be had here: its version, and the attribution of an
// install that no campaign brought.
package com.adjust.sdk

object Adjust {
    @JvmStatic fun getSdkVersion(): String = "android5.0.0"

    @JvmStatic fun getAttribution(): AdjustAttribution = AdjustAttribution("Organic", null)
}

class AdjustAttribution(val network: String?, val campaign: String?)
