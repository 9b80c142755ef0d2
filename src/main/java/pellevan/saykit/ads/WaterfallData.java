package pellevan.saykit.ads;

import java.util.List;

/** The mediation waterfall of an ad: its latency (a Duration's raw value) and the networks' responses. */
public final class WaterfallData implements WaterfallInfo {

    public final long latency;
    public final List<NetworkResponse> responses;

    public WaterfallData(long latency, List<NetworkResponse> responses) {
        this.latency = latency;
        this.responses = responses;
    }

    @Override
    public long getLatencyMillis() {
        return KotlinInterop.rawInWholeMillis(latency);
    }

    @Override
    public List<NetworkResponse> getResponses() {
        return responses;
    }
}
