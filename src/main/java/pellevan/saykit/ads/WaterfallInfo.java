/*
 * Read-only view of an ad's waterfall: its latency in milliseconds and its per-network responses.
 */
package pellevan.saykit.ads;

import java.util.List;

public interface WaterfallInfo {

    long getLatencyMillis();

    List<NetworkResponse> getResponses();
}
