/*
 * Shows the available languages in a RecyclerView, one row per Language with its image and name,
 * and passes row taps to the Listener. The owner sets languages and currentLanguage directly and
 * must call notifyDataSetChanged itself, because these properties do not notify on their own. A
 * row whose prefix equals currentLanguage's prefix gets a grey background; every other row gets
 * the theme's selectable background.
 */
package com.fennelin.view.language

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.R
import com.fennelin.domain.entities.Language
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_language_item.*

class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    var listener: Listener? = null
    // Read on every bind, so the list must not be replaced without notifying the adapter.
    var languages: List<Language> = emptyList()
    // Rows are compared to it by prefix, not by identity; while it is null, no row is highlighted.
    var currentLanguage: Language? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_language_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(languages[position])
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    interface Listener {
        fun onItemClick(language: Language)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(language: Language) {
            val context = itemView.context
            languageImage.setImageResource(language.imageId)
            languageText.text = language.name
            // Highlight the selected language, other rows get the default ripple background
            if (currentLanguage != null && currentLanguage!!.prefix == language.prefix) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_grey_200))
            } else {
                // Resolving the theme attribute to a resource id resets the background, so a
                // recycled row that was grey before does not stay highlighted.
                val outValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                itemView.setBackgroundResource(outValue.resourceId)
            }
            // The listener is read when the tap happens, so a listener set after binding still
            // gets clicks; while it is null, taps are ignored.
            itemView.setOnClickListener { listener?.onItemClick(language) }
        }
    }
}
