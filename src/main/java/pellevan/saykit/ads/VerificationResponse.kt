/*
 * Gson model of a verification reply: an availability flag, an optional payment URL and a reason
 * string.
 */
package pellevan.saykit.ads

import com.google.gson.annotations.SerializedName

internal data class VerificationResponse(
    @SerializedName("saypay") val isAvailable: Boolean = false,
    @SerializedName("url") val paymentUrl: String? = null,
    @SerializedName("reason") val status: String? = null,
)
