/*
 * Shows a native ad in one recycler row. The constructor registers the layout's headline, icon and
 * call-to-action views with the ad view once per holder. bind then fills the headline and, if the
 * ad has one, a circle-cropped icon, and finally gives the ad to the ad view.
 */
package com.fennelin.common

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.fennelin.R
import kotlinx.android.extensions.LayoutContainer

class ViewHolderNativeAdVideo(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        val adView = containerView.findViewById<UnifiedNativeAdView>(R.id.adView)
        adView.headlineView = containerView.findViewById<AppCompatTextView>(R.id.adHeadline)
        adView.iconView = containerView.findViewById<AppCompatImageView>(R.id.adIcon)
        adView.callToActionView = containerView.findViewById<AppCompatButton>(R.id.adCallToAction)
    }

    fun bind(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        (adView.headlineView as AppCompatTextView).text = nativeAd.headline
        val icon = nativeAd.icon

        if (icon != null) {
            Glide.with(itemView.context).load(icon.drawable).circleCrop().into((adView.iconView as AppCompatImageView))
        }

        adView.setNativeAd(nativeAd)
    }
}
