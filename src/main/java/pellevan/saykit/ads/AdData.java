/*
 * Describes an ad's reporting data. Implementers supply the nine abstract getters, and the
 * defaults fill in the rest: platform and precision level both resolve to Max unless overridden,
 * revenue data and the optional details are null, and revenue updates do nothing. Both toJson
 * forms end in AdJsonMapper.
 */
package pellevan.saykit.ads;

import com.google.gson.JsonObject;

import org.json.JSONObject;

/** An ad as the SDK reports it; members that only some ads have get a plain default here. */
public interface AdData {

    String getAdUnitId();

    String getAdFormat();

    double getRevenue();

    String getNetworkName();

    String getCreativeId();

    String getRevenuePrecision();

    String getNetworkPlacement();

    String getDspName();

    JSONObject getPayload();

    default BidderRegistry getPlatform() {
        return BidderRegistry.Max;
    }

    default BidderRegistry getPrecisionLevel() {
        return getPlatform();
    }

    default Double getConvertedRevenue() {
        return null;
    }

    default Double getBidFloor() {
        return null;
    }

    default String getOfflineTag() {
        return null;
    }

    default WaterfallInfo getWaterfall() {
        return null;
    }

    /** Ads with no revenue to report have none. */
    default AdRevenue getRevenueData() {
        return null;
    }

    default RevenueEvent getRevenueEvent() {
        return getRevenueData();
    }

    default void updateRevenue(double revenue, String precision) {
    }

    /**
     * Delegates to updateRevenue, which is a no-op unless an implementer overrides it.
     */
    default void setRevenue(double revenue, String precision) {
        updateRevenue(revenue, precision);
    }

    default JsonObject toJson(JsonOptions options) {
        return AdJsonMapper.toJson(this, options);
    }

    /**
     * The context is cast to JsonOptions, so a context that is not also a JsonOptions throws
     * ClassCastException.
     */
    default JsonObject toJson(JsonContext context) {
        return toJson((JsonOptions) context);
    }
}
