/*
 * Holds a device check report that Gson writes under the short keys given in @SerializedName:
 * flags for VPN, root and private DNS, plus a results map keyed by ResultKey. Every field is
 * private, so the values leave these classes only through serialization or the generated data
 * class members. The two nested DNS check classes start with every field null and are filled one
 * setter at a time after construction, so any field that is never set stays null.
 */
package pellevan.saykit.ads

import com.google.gson.annotations.SerializedName

data class DetectionDetails(
    @SerializedName("vpn") private val isVpnActive: Boolean?,
    @SerializedName("root") private val isRooted: Boolean?,
    @SerializedName("private_dns") private val isPrivateDnsActive: Boolean?,
    @SerializedName("results") private val results: Map<ResultKey, Any?>?,
) {
    /**
     * Three nullable values: a result IP text, an error text and a duration in milliseconds.
     */
    data class SystemDnsCheck(
        @SerializedName("result_ip") private var resultIp: String? = null,
        @SerializedName("error") private var error: String? = null,
        @SerializedName("duration") private var durationMs: Long? = null,
    ) {
        fun setResultIp(value: String?) {
            resultIp = value
        }

        fun setError(value: String?) {
            error = value
        }

        fun setDurationMs(value: Long?) {
            durationMs = value
        }
    }

    /**
     * Filled through setters like SystemDnsCheck, and also carries the response code and the list
     * of answers.
     */
    data class CustomDnsCheck(
        @SerializedName("dns_server") private var dnsServer: String? = null,
        @SerializedName("error") private var error: String? = null,
        @SerializedName("rcode") private var rcode: Int? = null,
        @SerializedName("answers") private var answers: List<DnsAnswer>? = null,
        @SerializedName("duration") private var durationMs: Long? = null,
    ) {
        fun setDnsServer(value: String?) {
            dnsServer = value
        }

        fun setError(value: String?) {
            error = value
        }

        fun setRcode(value: Int?) {
            rcode = value
        }

        /**
         * The parameter is ArrayList while the field is List, so callers must pass an ArrayList or
         * null.
         */
        fun setAnswers(value: ArrayList<DnsAnswer>?) {
            answers = value
        }

        fun setDurationMs(value: Long?) {
            durationMs = value
        }

        /**
         * There are no setters here, so type and value are fixed by the constructor even though
         * they are var.
         */
        data class DnsAnswer(
            @SerializedName("type") private var type: Int? = null,
            @SerializedName("value") private var value: String? = null,
        )
    }
}
