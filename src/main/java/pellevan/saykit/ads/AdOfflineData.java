/*
 * Describes a fixed placeholder ad with constant unit and creative ids, the network "saypromo",
 * zero revenue and the Max precision level. Its JSON form is built by AdJsonHelper from these
 * getters. Format, payload, bid floor and DSP name come back null, and the precision, placement
 * and offline tag come back as empty strings.
 */
package pellevan.saykit.ads;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public final class AdOfflineData implements AdData {

    @Override
    public String getAdUnitId() {
        return "sp_offline_ad_id";
    }

    @Override
    public String getAdFormat() {
        return null;
    }

    /**
     * Discards both arguments, so getRevenue still returns 0.0 after any call.
     */
    @Override
    public void setRevenue(double revenue, String precision) {
    }

    @Override
    public double getRevenue() {
        return 0.0;
    }

    @Override
    public String getNetworkName() {
        return "saypromo";
    }

    @Override
    public String getCreativeId() {
        return "sp_offline_creative_id";
    }

    @Override
    public String getRevenuePrecision() {
        return "";
    }

    @Override
    public String getNetworkPlacement() {
        return "";
    }

    @Override
    public BidderRegistry getPrecisionLevel() {
        return BidderRegistry.Max;
    }

    @Override
    public Double getBidFloor() {
        return null;
    }

    @Override
    public String getDspName() {
        return null;
    }

    @Override
    public String toString() {
        return "AdOfflineData";
    }

    @Override
    public JsonObject toJson(JsonContext context) {
        // AdJsonHelper receives this instance, so the JSON carries the constant values above.
        return AdJsonHelper.toJson(this, context);
    }

    @Override
    public JSONObject getPayload() {
        return null;
    }

    @Override
    public String getOfflineTag() {
        return "";
    }
}
