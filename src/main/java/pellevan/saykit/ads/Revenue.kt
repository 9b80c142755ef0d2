/*
 * Describes ad revenue and writes it out. A RevenueKey names the platform, network and format of
 * an amount, and RevenueEvent turns an amount into the fields of a report. RevenueCalculatorImpl
 * passes the reported figure through unchanged. AdJsonMapper writes an ad's fields, and optionally
 * its waterfall, as a Gson JsonObject. SavedRevenue is the stored form that Gson reads back as a
 * list.
 */
package pellevan.saykit.ads

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.util.Locale

enum class BidderRegistry(@JvmField val id: Int) { Max(1) }

object Bidder {
    /**
     * Searches the registry in order: 1 gives Max, and any other id gives null.
     */
    @JvmStatic
    fun fromId(id: Int): BidderRegistry? = BidderRegistry.entries.firstOrNull { it.id == id }
}

data class RevenueKey(
    @JvmField val platform: BidderRegistry,
    @JvmField val networkName: String?,
    @JvmField val adFormat: String?,
)

/** An amount of ad revenue (USD) under its key. */
open class RevenueEvent(@JvmField val key: RevenueKey, @JvmField val amount: Double) {
    /**
     * linkedMapOf keeps this key order, and platform is written as the enum name, such as "Max".
     * For amount 0.002 and country "DE" the map ends with revenue=0.002, currency=USD, country=DE.
     */
    fun toPayload(countryCode: String): Map<String, Any?> = linkedMapOf(
        "platform" to key.platform.name,
        "network" to key.networkName,
        "ad_format" to key.adFormat,
        "revenue" to amount,
        "currency" to "USD",
        "country" to countryCode,
    )
}

class AdRevenue(key: RevenueKey, amount: Double) : RevenueEvent(key, amount)

/** Turns a network's reported revenue into the revenue the SDK counts. */
interface RevenueCalculator {
    fun calculate(revenue: Double, networkName: String?): Double
}

/** MAX reports revenue in USD already, which is what the SDK counts. */
class RevenueCalculatorImpl : RevenueCalculator {
    /**
     * Returns the figure unchanged for every network: 0.01 stays 0.01.
     */
    override fun calculate(revenue: Double, networkName: String?): Double = revenue
}

/**
 * Every field is nullable, so a stored entry that lacks a key reads as null. platform is stored as
 * the numeric id, which Bidder.fromId maps back to the registry.
 */
class SavedRevenue(
    @SerializedName("platform") val platformId: Int?,
    @SerializedName("network") val networkName: String?,
    @SerializedName("format") val adFormat: String?,
    @SerializedName("revenue") val revenue: Double?,
)

/**
 * The subclass keeps List<SavedRevenue> at run time, which Gson needs in order to read the
 * elements as SavedRevenue.
 */
class SavedRevenueListType : TypeToken<List<SavedRevenue>>()

interface RevenueStore

/** The stored revenue totals of the one TikTokRevenueStore. */
class RevenueStoreImpl(private val store: TikTokRevenueStore) : RevenueStore {
    /**
     * Holds the same Lazy object as the store, taken once at construction.
     */
    @JvmField
    val totals: Lazy<*> = store.revenues

    fun save() = store.saveRevenues()
}

interface CountryCodeProvider

class CountryCodeProviderImpl : CountryCodeProvider {
    /**
     * takeIf turns a locale that has no country into null.
     */
    fun getCode(): String? = Locale.getDefault().country.takeIf { it.isNotEmpty() }
}

interface Tracker

interface TikTokApi

open class JsonOptions(@JvmField val withWaterfall: Boolean = true)

class JsonContext(withWaterfall: Boolean = true) : JsonOptions(withWaterfall)

/** The JSON of an ad: its fields as a Gson JsonObject. */
object AdJsonMapper {
    @JvmStatic
    fun toJson(ad: AdData, options: JsonOptions): JsonObject = JsonObject().apply {
        // addProperty writes a JSON null for each of these values that is null, so every key is
        // present even when its value is unknown.
        addProperty("ad_unit_id", ad.adUnitId)
        addProperty("format", ad.adFormat)
        addProperty("network", ad.networkName)
        addProperty("network_placement", ad.networkPlacement)
        addProperty("creative_id", ad.creativeId)
        addProperty("dsp", ad.dspName)
        addProperty("platform", ad.platform.name)
        addProperty("revenue", ad.revenue)
        addProperty("converted_revenue", ad.convertedRevenue)
        addProperty("precision", ad.revenuePrecision)
        ad.payload?.let { addProperty("payload", it.toString()) }
        val waterfall = ad.waterfall
        // The waterfall is written only when the options ask for it and the ad has one.
        if (options.withWaterfall && waterfall != null) {
            add("waterfall", JsonObject().apply {
                addProperty("latency_ms", waterfall.latencyMillis)
                add("responses", JsonUtil.gson.toJsonTree(waterfall.responses.map {
                    // Each response becomes five keys, with its latency converted from the raw
                    // Duration form to milliseconds.
                    mapOf("network" to it.mediatedNetworkName, "loaded" to it.isLoaded, "bidding" to it.isBidding,
                        "latency_ms" to it.latencyMillis, "error_code" to it.errorCode)
                }))
            })
        }
    }
}

object AdJsonHelper {
    /**
     * JsonContext is a JsonOptions, so this forwards the call unchanged.
     */
    @JvmStatic
    fun toJson(ad: AdData, context: JsonContext): JsonObject = AdJsonMapper.toJson(ad, context)
}
