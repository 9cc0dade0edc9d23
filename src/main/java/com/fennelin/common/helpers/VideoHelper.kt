/*
 * Builds a view intent for the video's YouTube watch URL from its external id and starts it from
 * the given context.
 */
package com.fennelin.common.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri

object VideoHelper {

    /**
     * Opens the video's watch page, in the YouTube app when it is installed.
     */
    fun openOnYoutube(context: Context, externalId: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$externalId")))
    }
}
