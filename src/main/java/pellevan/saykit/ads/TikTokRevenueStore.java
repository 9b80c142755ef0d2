/*
 * Keeps accumulated ad revenue per platform, network and format key in SharedPreferences as a JSON
 * list under "tiktok_ad_revenues". The map is read lazily on first access, and stored entries with
 * the same key are summed. saveRevenues writes the map's current contents back, and removes the
 * entry when the map is empty. Preferences and Gson both come from the components delegate.
 */
package pellevan.saykit.ads;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

public final class TikTokRevenueStore implements TikTokRevenueHost, TikTokRevenueSource {

    public final TikTokRevenueSource delegate;
    /**
     * The first getValue runs loadRevenues; saveRevenues serializes whatever that same map
     * instance holds when it is called.
     */
    public final Lazy revenues;

    public TikTokRevenueStore(final SdkComponents components) {
        this.delegate = components;
        this.revenues = LazyKt.lazy(() -> loadRevenues(this));
    }

    @Override
    public final SharedPreferences getPreferences() {
        return delegate.getPreferences();
    }

    public final void saveRevenues() {
        final SharedPreferences.Editor edit = getPreferences().edit();
        // An empty map removes the key instead of storing an empty list, so the next load starts
        // from nothing.
        if (((Map) this.revenues.getValue()).isEmpty()) {
            edit.remove("tiktok_ad_revenues");
        }
        else {
            final Map<RevenueKey, Double> value = (Map<RevenueKey, Double>) this.revenues.getValue();
            final List<SavedRevenue> savedRevenues = new ArrayList<>(value.size());
            for (final Map.Entry<RevenueKey, Double> entry : value.entrySet()) {
                final RevenueKey revenueKey = entry.getKey();
                // The platform is stored by its numeric id, which loadRevenues turns back into a
                // registry entry through Bidder.fromId.
                savedRevenues.add(new SavedRevenue(Integer.valueOf(revenueKey.platform.id), revenueKey.networkName, revenueKey.adFormat, entry.getValue()));
            }
            edit.putString("tiktok_ad_revenues", getGson().toJson(savedRevenues));
        }
        // apply queues the write without waiting for it to reach storage.
        edit.apply();
    }

    @Override
    public final Gson getGson() {
        return delegate.getGson();
    }

    // Reads stored revenues and sums them per key; unreadable or invalid entries are skipped
    public static final Map loadRevenues(final TikTokRevenueStore store) {
        final LinkedHashMap<RevenueKey, Double> totals = new LinkedHashMap<RevenueKey, Double>();
        // If the key is missing, the method returns an empty map.
        final String json = store.delegate.getPreferences().getString("tiktok_ad_revenues", null);
        if (json != null) {
            Object result;
            try {
                // Any parse failure is caught and handled as no list, which gives an empty map; in
                // that case the whole stored list is ignored, not just the unreadable entries.
                result = (List) store.delegate.getGson().fromJson(json, new SavedRevenueListType().getType());
            }
            catch (Throwable t) {
                result = null;
            }
            final List<SavedRevenue> list = (List<SavedRevenue>) result;
            for (final SavedRevenue savedRevenue : list == null ? CollectionsKt.<SavedRevenue>emptyList() : list) {
                if (savedRevenue == null) {
                    continue;
                }
                final Number platformId = savedRevenue.getPlatformId();
                if (platformId == null) {
                    continue;
                }
                // An id with no matching registry entry skips that entry.
                final BidderRegistry bidderRegistry = Bidder.fromId(platformId.intValue());
                if (bidderRegistry == null) {
                    continue;
                }
                Double convertedRevenue = savedRevenue.getRevenue();
                if (convertedRevenue == null) {
                    continue;
                }
                // NaN and infinities fail this test, because abs of NaN compares false and abs of
                // infinity exceeds MAX_VALUE, so they are dropped.
                if (!(Math.abs(convertedRevenue.doubleValue()) <= Double.MAX_VALUE)) {
                    convertedRevenue = null;
                }
                if (convertedRevenue == null) {
                    continue;
                }
                String networkName = savedRevenue.getNetworkName();
                if (networkName == null) {
                    // A missing network name or format becomes "", so such entries merge with
                    // entries stored with empty names.
                    networkName = "";
                }
                String adFormat = savedRevenue.getAdFormat();
                if (adFormat == null) {
                    adFormat = "";
                }
                final RevenueKey revenueKey = new RevenueKey(bidderRegistry, networkName, adFormat);
                final Double value = totals.get(revenueKey);
                // Entries with the same key are summed: 0.5 and 0.25 under one key give 0.75.
                totals.put(revenueKey, (value != null ? value.doubleValue() : 0.0) + convertedRevenue);
            }
        }
        return totals;
    }
}
