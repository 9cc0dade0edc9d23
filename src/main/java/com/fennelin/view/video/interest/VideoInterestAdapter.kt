/*
 * Shows categories as checkable rows and tracks the ids of checked ones in the interests set.
 * categories sets row count and order; interests is read on every bind to set the check mark and
 * changed when a row is tapped. Both are plain vars with no setter logic, so replacing either does
 * not refresh rows by itself.
 */
package com.fennelin.view.video.interest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fennelin.R
import com.fennelin.domain.entities.Category

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_video_interest_item.view.*

class VideoInterestAdapter : RecyclerView.Adapter<VideoInterestAdapter.ViewHolder>() {

    var categories: List<Category> = listOf()
    // Holds category ids rather than row positions, so checked state follows the category even if
    // the list order changes.
    var interests: MutableSet<Int> = mutableSetOf()

    inner class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(category: Category) {
            with(category) {
                containerView.categoryCheck.text = name
                containerView.categoryCheck.isChecked = category.categoryId in interests
                // Each bind sets a fresh listener, so a recycled holder toggles the category it
                // currently shows rather than an earlier one.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Toggle example: if id 5 is in interests, a tap removes it and unchecks
                        // the row; the next tap adds 5 back and checks it.
                        if (category.categoryId in interests) {
                            interests.remove(category.categoryId)
                            containerView.categoryCheck.isChecked = false
                        } else {
                            interests.add(category.categoryId)
                            containerView.categoryCheck.isChecked = true
                        }
                        // The rebind this triggers re-reads interests, keeping the check mark in
                        // step with the set.
                        notifyItemChanged(adapterPosition)
                    }
                })
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_video_interest_item, parent, false)
        return ViewHolder(view)
    }
}
