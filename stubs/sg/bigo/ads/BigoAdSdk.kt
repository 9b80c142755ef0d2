// Stand-in for the Bigo Ads SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package sg.bigo.ads

object BigoAdSdk {
    @JvmStatic fun getSDKVersionName(): String = "5.0.0"
}
