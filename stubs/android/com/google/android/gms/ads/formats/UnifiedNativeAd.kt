// Stand-in for Google Mobile Ads' native ad and its view: an ad with a headline and no icon.
package com.google.android.gms.ads.formats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class UnifiedNativeAd(val headline: String) {
    val icon: Image? = null

    /** Nothing is held here, so there is nothing to release. */
    fun destroy() {}

    class Image(val drawable: Drawable)
}

class UnifiedNativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    private var ad: UnifiedNativeAd? = null

    /**
     * Only keeps the ad; the SDK also registers the view for clicks and impressions.
     */
    fun setNativeAd(nativeAd: UnifiedNativeAd) {
        ad = nativeAd
    }
}
