/*
 * Adds indexing operators to SharedPreferences: assignment picks a typed put from the value's
 * runtime type and applies it through the private edit helper, while reading picks the typed
 * getter from the reified type of the default. Only String, Int, Boolean, Float and Long are
 * handled; any other type throws UnsupportedOperationException on write or read.
 */
package com.fennelin.data.common.extensions

import android.content.SharedPreferences

// Extension function for working with SharedPreferences easier.
private fun SharedPreferences.edit(
        operation: (SharedPreferences.Editor) -> Unit) {
    // With no arguments this resolves to the platform's own edit(), not to this extension, because
    // the extension requires the operation parameter.
    val editor: SharedPreferences.Editor = this.edit()
    operation(editor)
    // apply() writes to disk asynchronously, so a failed write is not reported.
    editor.apply()
}

/**
 * Branches are tested in order on the runtime type, so a Double such as 1.0 reaches else and
 * throws.
 */
operator fun SharedPreferences.set(key: String, value: Any?) {
    // Null matches the String? branch, and putString with null removes the key.
    when (value) {
        is String? -> edit { it.putString(key, value) }
        is Int -> edit { it.putInt(key, value) }
        is Boolean -> edit { it.putBoolean(key, value) }
        is Float -> edit { it.putFloat(key, value) }
        is Long -> edit { it.putLong(key, value) }
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
}

inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T): T {
    // The reified T chooses the getter; a key stored under another type throws ClassCastException.
    return when (T::class) {
        String::class -> getString(key, defaultValue as? String) as T
        // Int::class covers both the boxed and the primitive type, so a read with a default of 0
        // lands here.
        Int::class -> getInt(key, defaultValue as Int) as T
        Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
        Float::class -> getFloat(key, defaultValue as Float) as T
        Long::class -> getLong(key, defaultValue as Long) as T
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
}
