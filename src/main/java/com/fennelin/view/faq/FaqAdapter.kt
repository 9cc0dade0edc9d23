/*
 * Shows FAQ entries as RecyclerView rows, each with a numbered question and an answer that opens
 * or closes when the row is tapped. The owner sets the faq list and must then notify the adapter,
 * because the property has no custom setter. Each bind hides the answer again and attaches a new
 * click listener that toggles it.
 */
package com.fennelin.view.faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.R
import com.fennelin.domain.entities.Faq
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_faq_item.*

class FaqAdapter : RecyclerView.Adapter<FaqAdapter.ViewHolder>() {

    // Setting this list does not refresh the rows, so callers must call notifyDataSetChanged
    // afterwards, as FaqFragment.loadFaq does.
    var faq: List<Faq> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_faq_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = faq.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(faq[position])
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(faq: Faq) {
            // The number is adapterPosition + 1, so the first row gets 1 and the fifth gets 5;
            // order_title is formatted with that number and the question.
            faqQuestion.text = itemView.context.getString(R.string.order_title, (adapterPosition + 1), faq.question)
            // Turn literal "\n" sequences into real line breaks
            faqAnswer.text = faq.answer.replace("\\n", "\n")
            // A recycled row starts collapsed again.
            faqAnswer.visibility = View.GONE
            // This replaces any listener left from an earlier bind, so a tap only toggles the
            // answer of the entry bound last.
            itemView.setOnClickListener {
                faqAnswer.visibility = if (faqAnswer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }
}
