// Stand-in for the TikTok Business SDK, which can't be had here: it writes each tracked event to the log instead of sending it.
package com.tiktok

import android.util.Log
import com.tiktok.appevents.base.TTAdRevenueEvent

object TikTokBusinessSdk {
    @JvmStatic
    fun trackTTEvent(event: TTAdRevenueEvent) {
        Log.i("TikTokBusinessSdk", "trackTTEvent ${event.properties}")
    }
}
