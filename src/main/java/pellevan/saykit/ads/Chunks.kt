package pellevan.saykit.ads

/** The SDK session: its number is the count of sessions started so far. */
class SessionInfo {
    val number: Int get() = UserPrefs.getInt("SAYKIT_US_START_SESSION_COUNT")
}

/** Collects the interstitials lost during the current chunk; each new chunk starts it over. */
class InterstitialLostTracker(@JvmField val components: SdkComponents) : TrackerHost {
    var lostCount = 0

    fun reset() {
        lostCount = 0
    }
}

/** The SDK's ad configuration: the unit an ad loader serves, and the components linked into the app. */
class AdConfig(
    @JvmField val unitId: String? = null,
    @JvmField val placement: String? = null,
    @JvmField val format: String? = null,
    @JvmField val network: String? = null,
    @JvmField val extras: Map<String, String>? = null,
    @JvmField val linkedComponents: LinkedComponents = LinkedComponents(),
)

class LinkedComponents(val adjust: AdjustComponent = AdjustComponent())

class AdjustComponent {
    fun sdkVersion(): String = com.adjust.sdk.Adjust.getSdkVersion()
}
