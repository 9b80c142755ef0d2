// Stand-in for the Mintegral SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.mbridge.msdk.out

object MBConfiguration {
    @JvmField val SDK_VERSION: String = "MAL_16.8.61"
}
