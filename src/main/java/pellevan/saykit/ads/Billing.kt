package pellevan.saykit.ads

import com.google.gson.annotations.SerializedName

enum class BillingType { Consumable, NonConsumable, Subscription }

enum class ProductType { Consumable, NonConsumable, Subscription }

/** A penalty applied to a player; its value says how heavy it is. */
abstract class Penalty {
    abstract fun getPenaltyValue(): Long
}

/** The store a purchase goes through. */
enum class Store {
    @SerializedName("google_play") GooglePlay,
    @SerializedName("amazon") Amazon,
}

/** A check of DetectionDetails; written as a JSON map key through toString. */
enum class ResultKey(private val key: String) {
    @SerializedName("system_dns") SystemDns("system_dns"),
    @SerializedName("custom_dns") CustomDns("custom_dns");

    override fun toString(): String = key
}
