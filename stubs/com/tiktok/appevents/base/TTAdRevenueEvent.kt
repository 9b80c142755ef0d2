// Stand-in for the TikTok Business SDK's ad revenue event, which can't be had here: it refuses a revenue that is not a finite number, as a JSON value must be.
package com.tiktok.appevents.base

import org.json.JSONObject

class TTAdRevenueEvent private constructor(val properties: JSONObject) {

    class Builder(private val json: JSONObject) {
        fun build(): TTAdRevenueEvent {
            val revenue = json.optDouble("revenue")
            require(revenue.isFinite()) { "revenue must be a finite number: ${json.opt("revenue")}" }
            return TTAdRevenueEvent(json)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(json: JSONObject): Builder = Builder(json)
    }
}
