/*
 * Shows a vertical list that mixes videos with native ads, choosing each row's layout from the
 * runtime class of the item at that position. A Video item becomes a row with a circular
 * thumbnail, its title and a button that opens it through VideoHelper. Every other item is bound
 * as a UnifiedNativeAd through ViewHolderNativeAdVideo. The caller replaces the whole list and
 * then has to notify the adapter itself.
 */
package com.fennelin.view.video.likers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.fennelin.R
import com.fennelin.common.ViewHolderNativeAdVideo
import com.fennelin.common.helpers.VideoHelper
import com.fennelin.domain.entities.Video
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_video_likers_item.*
import kotlinx.android.synthetic.main.view_ad_native_video.*

class VideoLikersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val videoViewType = 0
    private val nativeAdViewType = 1

    // Holds Video and UnifiedNativeAd items in display order; assigning a new list does not
    // refresh the view on its own.
    var videos: List<Any> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == videoViewType) {
            ViewHolder(inflater.inflate(R.layout.fragment_video_likers_item, parent, false))
        } else {
            ViewHolderNativeAdVideo(inflater.inflate(R.layout.view_ad_native_video, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a Video gets the ad type, so the ad cast in onBindViewHolder relies
        // on the list holding only those two kinds.
        return if (videos[position] is Video) {
            videoViewType
        } else {
            nativeAdViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class mirrors the type chosen by getItemViewType, so each cast matches the
        // item at that position.
        if (holder is ViewHolder) {
            holder.bind(videos[position] as Video)
        } else if (holder is ViewHolderNativeAdVideo) {
            holder.bind(videos[position] as UnifiedNativeAd, holder.adView)
        }
    }

    inner class ViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(video: Video) {
            val context = itemView.context
            Glide.with(context)
                .load(video.imageUrl)
                .circleCrop()
                .into(videoImage)

            nameText.text = video.title
            openButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The video's externalId is what VideoHelper receives, not its title or image
                    // URL.
                    VideoHelper.openOnYoutube(context, video.externalId)
                }
            })
        }
    }
}
