// Stand-in for Google Mobile Ads (no ad network can be reached here): nothing is fetched; an
// interstitial loads on the main looper and closes as soon as it is shown, and native ads are
// handed over on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: (String) -> Unit) = listener("no ad network")
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdFailedToLoad(adError: LoadAdError?) {}
}

/** A banner that loads nothing, so it stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener = AdListener()
    var isLoaded = false
        private set

    /**
     * The SDK throws when adUnitId is unset; this stub ignores the id and the request and always
     * loads.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            adListener.onAdLoaded()
        }
    }

    fun show() {
        isLoaded = false
        adListener.onAdClosed()
    }
}

class AdLoader private constructor(private val adUnitId: String, private val onLoaded: (UnifiedNativeAd) -> Unit) {
    var isLoading = false
        private set

    /** Hands count ads to the callback; isLoading turns false as the last one arrives. */
    fun loadAds(request: AdRequest, count: Int) {
        isLoading = true
        for (number in 1..count) {
            Handler(Looper.getMainLooper()).post {
                if (number == count) isLoading = false
                onLoaded(UnifiedNativeAd("$adUnitId #$number"))
            }
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: (UnifiedNativeAd) -> Unit = {}

        fun forUnifiedNativeAd(onLoaded: (UnifiedNativeAd) -> Unit) = apply { this.onLoaded = onLoaded }

        /**
         * The listener is dropped, so it never hears of loads or failures, as it would from the
         * SDK.
         */
        fun withAdListener(listener: AdListener) = this

        fun build() = AdLoader(adUnitId, onLoaded)
    }
}
