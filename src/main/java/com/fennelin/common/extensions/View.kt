package com.fennelin.common.extensions

import android.view.View

/**
 * This contains helpers that assist manipulation of views.
 */
fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * Unlike invisible(), the view also stops taking up layout space.
 */
fun View.gone() {
    this.visibility = View.GONE
}
