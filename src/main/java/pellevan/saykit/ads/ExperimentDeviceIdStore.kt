/*
 * Keeps the experiment device id in memory and in storage, and tracks an event for each change.
 */
package pellevan.saykit.ads

internal class ExperimentDeviceIdStore(
    sdk: SdkComponents
) : SdkContext by sdk,
    DeviceIdSource {

    @JvmField
    var deviceId: String = sdk.storage.experimentDeviceId

    fun updateDeviceId(value: String) {
        logger.logDebug("[ExperimentDeviceId][update] value=$value")
        // An unchanged value returns here, so nothing is stored or tracked.
        if (value == deviceId) return
        val prevValue = deviceId
        deviceId = value
        storage.experimentDeviceId = value
        eventTracker.track(
            "sk_edid_update",
            details = value,
            extraDetails = prevValue,
        )
    }
}
