/*
 * Shows videos in a RecyclerView, where each row displays a thumbnail, title, category, like and
 * view counts, and three action buttons. The adapter reads the videos field for both the item
 * count and binding. Assigning that field does not refresh the adapter, so callers must notify it
 * themselves. Button taps are forwarded, with the row's video, to the optional listener.
 */
package com.fennelin.view.video.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fennelin.R
import com.fennelin.domain.entities.Video

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_video_list_item.*

class VideoListAdapter : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    var videos = emptyList<Video>()
    var listener: Listener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.fragment_video_list_item, parent, false)
    )

    override fun getItemCount() = videos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(videos[position])

    inner class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(video: Video) {
            Glide.with(itemView.context).load(video.imageUrl).into(videoImage)
            nameText.text = video.title
            categoryText.text = video.category.name
            likesCountText.text = video.numLikes.toString()
            viewsCountText.text = video.numViews.toString()
            // The click handlers are reassigned on every bind, so a recycled holder reports the
            // video it now shows. Because listener is read at click time rather than bind time, a
            // null listener makes taps do nothing.
            subsButton.setOnClickListener { listener?.onSubsClick(video) }
            editButton.setOnClickListener { listener?.onEditClick(video) }
            deleteButton.setOnClickListener { listener?.onDeleteClick(video) }
        }

    }


    interface Listener {
        fun onSubsClick(video: Video)
        fun onEditClick(video: Video)
        fun onDeleteClick(video: Video)
    }

}
