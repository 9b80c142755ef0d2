// Stand-in for the AppLovin MAX SDK's native ads, which can't be had here. It answers on the main
// thread: a blank ad unit id fails, a price floor above its bid gets no fill, otherwise it serves an
// ad into the given view, pays the impression's revenue and reports clicks on the view.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.applovin.impl.c3
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNativeAd

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
}

class MaxNativeAdViewBinder private constructor(val layoutResourceId: Int) {
    class Builder(private val layoutResourceId: Int) {
        // The view ids of the ad's parts; this stand-in fills none of them.
        fun setAdvertiserTextViewId(id: Int) = this
        fun setTitleTextViewId(id: Int) = this
        fun setBodyTextViewId(id: Int) = this
        fun setCallToActionButtonId(id: Int) = this
        fun setIconImageViewId(id: Int) = this
        fun setOptionsContentViewGroupId(id: Int) = this
        fun setMediaContentViewGroupId(id: Int) = this
        fun build() = MaxNativeAdViewBinder(layoutResourceId)
    }
}

class MaxNativeAdView(binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true)
    }
}

class MaxNativeAdLoader(private val adUnitId: String) {
    private var listener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private val extras = mutableMapOf<String, String?>()
    private val localExtras = mutableMapOf<String, Any?>()
    private var customData: String? = null

    fun setNativeAdListener(listener: MaxNativeAdListener) { this.listener = listener }
    fun setRevenueListener(listener: MaxAdRevenueListener) { revenueListener = listener }
    fun setExtraParameter(key: String, value: String?) { extras[key] = value }
    fun setLocalExtraParameter(key: String, value: Any?) { localExtras[key] = value }
    fun setCustomData(value: String) { customData = value }

    fun loadAd(view: MaxNativeAdView) {
        main.post {
            val floor = extras[FLOOR_KEY]?.toDoubleOrNull()
            when {
                adUnitId.isBlank() -> listener?.onNativeAdLoadFailed(adUnitId, MaxError(-5001, "Invalid ad unit id"))
                floor != null && floor > BID_CPM -> listener?.onNativeAdLoadFailed(adUnitId, MaxError(204, "No fill"))
                else -> {
                    val ad = c3(adUnitId, MaxAdFormat.NATIVE, revenue = BID_CPM / 1000, nativeAd = MaxNativeAd(ASPECT_RATIO))
                    view.setOnClickListener { listener?.onNativeAdClicked(ad) }
                    listener?.onNativeAdLoaded(view, ad)
                    revenueListener?.onAdRevenuePaid(ad)
                }
            }
        }
    }

    fun destroy(ad: MaxAd) = Unit

    private companion object {
        const val FLOOR_KEY = "jC7Fp"
        const val BID_CPM = 2.0
        const val ASPECT_RATIO = 1.5f
        val main = Handler(Looper.getMainLooper())
    }
}
