// Stand-in for the Amazon APS SDK, which can't be had here: its version, and bidding that answers on
// the main thread with a bid for the first slot, or an error when no slot is given.
package com.amazon.aps.ads

import android.os.Handler
import android.os.Looper

object Aps {
    @JvmStatic fun getSdkVersion(): String = "aps-android-9.10.0"

    @JvmStatic
    fun loadBid(slots: List<String>, formats: List<String>, adId: String, callback: (response: String?, error: String?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (slots.isEmpty()) callback(null, "no slot")
            else callback("bid:${slots.first()}:${formats.firstOrNull().orEmpty()}", null)
        }
    }
}
