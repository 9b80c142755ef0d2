/*
 * Holds one network's result in a waterfall as public final fields, all set once in the
 * constructor. getLatencyMillis converts the raw latency through KotlinInterop.
 */
package pellevan.saykit.ads;

import java.util.Map;

/** One network's answer in a waterfall; latency is a Duration's raw value. */
public final class NetworkResponse {

    public final boolean isBidding;
    public final boolean isLoaded;
    public final long latency;
    public final int errorCode;
    /**
     * The constructor stores the Map reference as passed, without copying it.
     */
    public final Map credentials;
    public final String mediatedNetworkName;

    public NetworkResponse(boolean isBidding, boolean isLoaded, long latency, int errorCode, Map credentials, String mediatedNetworkName) {
        this.isBidding = isBidding;
        this.isLoaded = isLoaded;
        this.latency = latency;
        this.errorCode = errorCode;
        this.credentials = credentials;
        this.mediatedNetworkName = mediatedNetworkName;
    }

    /**
     * The raw long is not a millisecond count, so only Kotlin's Duration can turn it into whole
     * milliseconds.
     */
    public long getLatencyMillis() {
        return KotlinInterop.rawInWholeMillis(latency);
    }
}
