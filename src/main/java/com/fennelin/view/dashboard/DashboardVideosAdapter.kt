/*
 * Binds a mixed list of Video entries and UnifiedNativeAd objects to a RecyclerView.
 * getItemViewType picks a view type from each element's runtime type. onCreateViewHolder inflates
 * the matching layout and holder for that type, and onBindViewHolder casts the element to that
 * type and binds it.
 */
package com.fennelin.view.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.fennelin.R
import com.fennelin.common.ViewHolderNativeAdVideo
import com.fennelin.common.helpers.VideoHelper
import com.fennelin.domain.entities.Video
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_dashboard_videos_item.*

class DashboardVideosAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View-type codes returned by getItemViewType and compared in onCreateViewHolder.
    private val videoViewType = 0
    private val nativeAdViewType = 1

    // Set by the fragment, which also calls notifyDataSetChanged. Only Video and UnifiedNativeAd
    // elements are expected, since binding casts to one or the other.
    var videos: List<Any> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return if (viewType == videoViewType) {
            val view = layoutInflater.inflate(R.layout.fragment_dashboard_videos_item, parent, false)
            ViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.view_ad_native_video, parent, false)
            ViewHolderNativeAdVideo(view)
        }
    }

    override fun getItemCount(): Int = videos.size

    override fun getItemViewType(position: Int): Int {
        // Any element that is not a Video gets the ad type.
        return if (videos[position] is Video) {
            videoViewType
        } else {
            nativeAdViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bind(videos[position] as Video)
        } else if (holder is ViewHolderNativeAdVideo) {
            // Finds the ad view inside the inflated ad layout and passes it to the holder together
            // with the ad.
            val unifiedNativeAdView: UnifiedNativeAdView =
                holder.containerView.findViewById(R.id.adView)
            holder.bind(videos[position] as UnifiedNativeAd, unifiedNativeAdView)
        }
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Loads the image from imageUrl into videoImage with Glide and shows the title.
         */
        fun bind(video: Video) {
            val context = itemView.context

            Glide.with(context)
                .load(video.imageUrl)
                .into(videoImage)

            nameText.text = video.title

            // The listener is set again on every bind, so a recycled row opens the video it
            // currently shows.
            openButton.setOnClickListener {
                VideoHelper.openOnYoutube(context, video.externalId)
            }
        }

    }

}
