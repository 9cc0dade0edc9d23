/*
 * FAQ entry: an id with its question and answer text.
 */
package com.fennelin.domain.entities

data class Faq(
    val faqId: Int,
    val question: String,
    val answer: String
)
