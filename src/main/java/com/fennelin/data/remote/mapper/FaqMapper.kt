/*
 * Builds a list of Faq from a JSON array, one per element, in order.
 */
package com.fennelin.data.remote.mapper

import com.google.gson.JsonArray
import com.fennelin.domain.entities.Faq

object FaqMapper {

    fun fromJsonArray(json: JsonArray): List<Faq> {
        val faqList = ArrayList<Faq>()
        for (element in json) {
            // Any element that is not an object, or that lacks one of the three keys, throws and
            // aborts the whole list.
            val jsonObject = element.asJsonObject
            faqList.add(
                Faq(
                    jsonObject["id_faq"].asInt,
                    jsonObject["question"].asString,
                    jsonObject["answer"].asString
                )
            )
        }
        return faqList
    }

}
