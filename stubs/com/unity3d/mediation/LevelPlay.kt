// Stand-in for the LevelPlay (ironSource) SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package com.unity3d.mediation

object LevelPlay {
    @JvmStatic fun getSdkVersion(): String = "8.4.0"
}
