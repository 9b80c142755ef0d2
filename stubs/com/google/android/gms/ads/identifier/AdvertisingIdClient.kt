// Stand-in for Google Play services' advertising id, which can't be had here: it answers as a device
// with ad tracking limited does, with the all-zero id.
package com.google.android.gms.ads.identifier

import android.content.Context

object AdvertisingIdClient {
    class Info(val id: String?)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = Info("00000000-0000-0000-0000-000000000000")
}
