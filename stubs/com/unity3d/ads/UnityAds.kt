// Stand-in for the Unity Ads SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.unity3d.ads

object UnityAds {
    @JvmStatic fun getVersion(): String = "4.12.3"
}
