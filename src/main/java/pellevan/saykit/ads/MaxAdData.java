/*
 * Wraps an AppLovin MAX ad in the SDK's AdData form. Identifiers, format and placement are copied
 * at construction, and the MAX waterfall becomes WaterfallData listing only loaded or failed
 * network responses. Revenue is kept both raw and as converted by an optional RevenueCalculator.
 * Revenue and precision are the only mutable parts: updateRevenue recalculates the converted value
 * so the two stay in step, and getRevenueData prefers the converted figure. JSON output is
 * delegated to AdJsonMapper.
 */
package pellevan.saykit.ads;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import org.json.JSONObject;

public final class MaxAdData implements AdData {

    public final String adFormat;
    public final String adUnitId;
    public final String creativeId;
    public final String dspName;
    public final String networkName;
    public final String networkPlacement;
    public final JSONObject payload;
    /**
     * Fixed to Max; it forms part of every revenue key this object produces.
     */
    public final BidderRegistry platform = BidderRegistry.Max;
    public final MaxAd maxAd;
    public final RevenueCalculator revenueCalculator;
    public double revenue;
    /**
     * Null when no calculator was supplied; getRevenueData then falls back to the raw revenue.
     */
    public Double convertedRevenue;
    public String revenuePrecision;
    public final WaterfallData waterfall;

    public MaxAdData(final MaxAd ad, RevenueCalculator calculator, String adUnitId) {
        maxAd = ad;
        revenueCalculator = calculator;
        revenuePrecision = ad.getRevenuePrecision();

        // The ad's own unit id wins; the passed one is only a fallback
        String maxAdUnitId = ad.getAdUnitId();
        // The ad's unit id and "B" give the ad's id; a null ad id and a null argument give "".
        if (maxAdUnitId == null) {
            if (adUnitId == null) {
                adUnitId = "";
            }
        } else {
            adUnitId = maxAdUnitId;
        }
        this.adUnitId = adUnitId;
        adFormat = ad.getFormat().getLabel();
        networkName = ad.getNetworkName();
        networkPlacement = ad.getNetworkPlacement();
        creativeId = ad.getCreativeId();
        dspName = ad.getDspName();

        WaterfallData waterfall;
        MaxAdWaterfallInfo maxAdWaterfall = ad.getWaterfall();
        if (maxAdWaterfall != null) {
            // The waterfall's latency in milliseconds becomes a Kotlin Duration.
            long latency = DurationKt.toDuration(maxAdWaterfall.getLatencyMillis(), DurationUnit.MILLISECONDS);
            List<NetworkResponse> networkResponses;
            Iterable<MaxNetworkResponseInfo> responseInfos = maxAdWaterfall.getNetworkResponses();
            if (responseInfos != null) {
                List<NetworkResponse> destination = new ArrayList<>();

                for (MaxNetworkResponseInfo info : responseInfos) {
                    // Loaded and failed responses are kept, while not-attempted, unknown and null
                    // states are dropped. Three responses with one not attempted give a list of
                    // two.
                    MaxNetworkResponseInfo.AdLoadState adState = info.getAdLoadState();
                    NetworkResponse networkResponse;
                    if (adState != null) {
                        switch(adState) {
                            case AD_LOADED:
                                networkResponse = toNetworkResponse(info, true);
                                break;
                            case AD_LOAD_FAILED:
                                networkResponse = toNetworkResponse(info, false);
                                break;
                            case AD_LOAD_NOT_ATTEMPTED:
                            default:
                                networkResponse = null;
                        }
                    } else {
                        networkResponse = null;
                    }

                    if (networkResponse != null) {
                        destination.add(networkResponse);
                    }
                }

                networkResponses = destination;
            } else {
                // A waterfall without a response list gets an empty list; only a missing waterfall
                // leaves this.waterfall null.
                networkResponses = CollectionsKt.emptyList();
            }

            waterfall = new WaterfallData(latency, networkResponses);
        } else {
            waterfall = null;
        }

        this.waterfall = waterfall;
        // A payload is taken only from ads of this implementation class; any other MaxAd gives
        // null.
        payload = maxAd instanceof com.applovin.impl.c3 ? ((com.applovin.impl.c3) maxAd).g() : null;
        revenue = maxAd.getRevenue();
        // The conversion uses the raw revenue together with the network name.
        convertedRevenue = revenueCalculator != null ? revenueCalculator.calculate(revenue, networkName) : null;
    }

    public static NetworkResponse toNetworkResponse(MaxNetworkResponseInfo info, boolean isLoaded) {
        boolean isBidding = info.isBidding();
        long latency = DurationKt.toDuration(info.getLatencyMillis(), DurationUnit.MILLISECONDS);
        MaxError error = info.getError();
        // A response without an error reports code 0.
        int errorCode = error != null ? error.getCode() : 0;
        Bundle credentials = info.getCredentials();
        Map creds = credentials != null ? bundleToMap(credentials) : null;
        MaxMediatedNetworkInfo mediatedNetwork = info.getMediatedNetwork();
        String mediatedName = mediatedNetwork != null ? mediatedNetwork.getName() : null;
        return new NetworkResponse(isBidding, isLoaded, latency, errorCode, creds, mediatedName);
    }

    /**
     * Copies a Bundle into a map built with Kotlin's map builder. Nested bundles become nested
     * maps at every depth, and other values are stored as they are.
     */
    public static Map bundleToMap(Bundle bundle) {
        Map map = MapsKt.createMapBuilder();

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                value = bundleToMap((Bundle) value);
            }

            map.put(key, value);
        }

        return MapsKt.build(map);
    }

    @Override
    public WaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public BidderRegistry getPlatform() {
        return platform;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public AdRevenue getRevenueData() {
        RevenueKey revenueKey = new RevenueKey(platform, networkName, adFormat);
        // The key combines platform, network name and format. For example, raw 0.002 with a
        // converted 0.0019 gives 0.0019; without a calculator it gives 0.002.
        double revenue = convertedRevenue != null ? convertedRevenue : this.revenue;
        return new AdRevenue(revenueKey, revenue);
    }

    @Override
    public String getAdFormat() {
        return adFormat;
    }

    @Override
    public Double getConvertedRevenue() {
        return convertedRevenue;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getDspName() {
        return dspName;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getNetworkPlacement() {
        return networkPlacement;
    }

    @Override
    public JSONObject getPayload() {
        return payload;
    }

    @Override
    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public void updateRevenue(double newRevenue, String newRevenuePrecision) {
        revenue = newRevenue;
        // The converted value is recalculated from the new revenue, so it never lags behind it;
        // the precision is replaced together with them.
        convertedRevenue = revenueCalculator != null ? revenueCalculator.calculate(newRevenue, networkName) : null;
        revenuePrecision = newRevenuePrecision;
    }

    @Override
    public JsonObject toJson(JsonOptions options) {
        return AdJsonMapper.toJson(this, options);
    }

    @Override
    public String toString() {
        // Only the wrapped MaxAd's own string appears here; the copied fields are not listed.
        return "MaxAdData(ad=" + maxAd + ")";
    }
}
