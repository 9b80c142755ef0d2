/*
 * Collects the version strings of the linked ad, analytics and messaging SDKs and sends them as
 * one tracked event. reportVersions builds a map from network name to version and drops empty
 * entries. addVersions copies the remaining entries into a Gson JsonObject, which is tracked as
 * sk_sdk_versions. Some versions come straight from each SDK's API, and others come through
 * readStaticField by class and field name.
 */
package pellevan.saykit.ads

import com.amazon.aps.ads.Aps
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.chartboost.sdk.Chartboost
import com.facebook.FacebookSdk
import com.facebook.ads.BuildConfig
import com.five_corp.ad.FiveAd
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.google.firebase.BuildConfig as CommonBuildConfig
import com.google.firebase.messaging.BuildConfig as MessagingBuildConfig
import com.google.gson.JsonObject
import com.inmobi.sdk.InMobiSdk
import com.maticoo.sdk.core.MaticooAds
import com.mbridge.msdk.out.MBConfiguration
import com.moloco.sdk.BuildConfig as MolocoBuildConfig
import com.ogury.sdk.Ogury
import com.smaato.sdk.core.SmaatoSdk
import com.unity3d.ads.UnityAds
import com.unity3d.mediation.LevelPlay
import com.vungle.ads.BuildConfig as VungleBuildConfig
import com.ysocorp.ysonetwork.YsoNetwork
import io.bidmachine.BidMachine
import pellevan.saypromo.SayPromo
import sg.bigo.ads.BigoAdSdk

/**
 * The delegation to sdk through ReporterContext supplies config and eventTracker.
 */
internal class SdkVersionReporter(
    sdk: SdkComponents,
) : ReporterContext by sdk,
    ReporterSource {

    /**
     * Map keys are unique, so each network becomes exactly one string property.
     */
    private fun addVersions(versions: Map<String, String>, json: JsonObject) {
        versions.forEach { (network, version) ->
            json.addProperty(network, version)
        }
    }

    fun reportVersions() {
        // Each value is computed eagerly, so an exception from any SDK call ends the report before
        // anything is tracked. Amazon keeps the third dash-separated part, so "x-y-z-w" gives "z",
        // and fewer than three parts throws. Mintegral keeps the text after "MAL_", so "MAL_1.2"
        // gives "1.2", and a value without that prefix is kept whole.
        val versions = mapOf(
            "adjust" to config.linkedComponents.adjust.sdkVersion(),
            "admob" to MobileAds.getVersion().toString(),
            "amazon" to Aps.getSdkVersion().split("-")[2],
            "applovin" to AppLovinSdk.VERSION,
            "bidmachine" to readStaticField(BidMachine::class.java, "VERSION"),
            "bigoads" to BigoAdSdk.getSDKVersionName(),
            "bytedance" to PAGSdk.getSDKVersion(),
            "chartboost" to Chartboost.getSDKVersion(),
            "facebook" to readStaticField(BuildConfig::class.java, "VERSION_NAME"),
            "facebook_core" to FacebookSdk.getSdkVersion(),
            "firebase_common" to readStaticField(CommonBuildConfig::class.java, "VERSION_NAME"),
            "firebase_messaging" to readStaticField(MessagingBuildConfig::class.java, "VERSION_NAME"),
            "fyber" to InneractiveAdManager.getVersion(),
            "inmobi" to InMobiSdk.getVersion(),
            "ironsource" to LevelPlay.getSdkVersion(),
            "line" to FiveAd.getSdkSemanticVersion(),
            "maticoo" to MaticooAds.getSDKVersion(),
            "mintegral" to readStaticField(MBConfiguration::class.java, "SDK_VERSION").substringAfter("MAL_"),
            "moloco" to readStaticField(MolocoBuildConfig::class.java, "SDK_VERSION_NAME"),
            "ogury" to Ogury.getSdkVersion(),
            "saypromo" to SayPromo.Version.getName(),
            "smaato" to SmaatoSdk.getVersion(),
            "unity" to UnityAds.getVersion(),
            "vungle" to readStaticField(VungleBuildConfig::class.java, "VERSION_NAME"),
            "yso" to YsoNetwork.getSdkVersion(),
        ).filter { (_, version) -> version.isNotEmpty() }
        // No event is sent when every version is empty.
        if (versions.isEmpty()) return
        val json = JsonObject()
        addVersions(versions, json)
        // The details are the JSON text, for example {"admob":"1.0","unity":"2.0"}.
        eventTracker.track(
            "sk_sdk_versions",
            details = json.toString(),
        )
    }
}
