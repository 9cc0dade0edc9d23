/*
 * Opens the single app-private SharedPreferences file that both local sources read and write
 * through.
 */
package com.fennelin.data.local

import android.content.Context
import android.content.SharedPreferences

class PreferencesHelper(context: Context) {

    private val fileName = "com.fennelin.pref_file"

    val sharedPref: SharedPreferences = context.getSharedPreferences(
        fileName, Context.MODE_PRIVATE)

}
