/*
 * Describes one ad result for Gson, whose SerializedName keys shorten the JSON fields; floor and
 * floor coefficient may be absent.
 */
package pellevan.saykit.ads

import com.google.gson.annotations.SerializedName

data class AdSimpleExtra(
    @SerializedName("n")
    val networkName: String,
    @SerializedName("cpm")
    val cpm: Long,
    @SerializedName("type")
    val type: String,
    @SerializedName("mt")
    val mediationType: Int,
    @SerializedName("f")
    val floor: Float? = null,
    @SerializedName("cf")
    val floorCoefficient: Float? = null,
)
