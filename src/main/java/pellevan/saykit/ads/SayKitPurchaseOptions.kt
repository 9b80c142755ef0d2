/*
 * Holds optional purchase settings that Gson reads and writes under the annotated keys.
 */
package pellevan.saykit.ads

import com.google.gson.annotations.SerializedName

data class SayKitPurchaseOptions(
    @SerializedName("discountToken")
    val subscriptionOfferToken: String? = null,
    @SerializedName("isOfferPersonalized")
    val isOfferPersonalized: Boolean? = null,
    @SerializedName("store")
    val store: Store? = null
) {
    /**
     * Prints every property by its Kotlin name, including the offer token, rather than by its
     * serialised key.
     */
    override fun toString(): String {
        return "SayKitPurchaseOptions(subscriptionOfferToken=$subscriptionOfferToken, isOfferPersonalized=$isOfferPersonalized, store=$store)"
    }
}
