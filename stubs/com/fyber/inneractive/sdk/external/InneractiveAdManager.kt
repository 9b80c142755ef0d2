// Stand-in for the Fyber (DT Exchange) SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    @JvmStatic fun getVersion(): String = "8.3.1"
}
