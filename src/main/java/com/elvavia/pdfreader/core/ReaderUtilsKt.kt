@file:JvmName("ReaderUtilsKt")

package com.elvavia.pdfreader.core

import android.content.SharedPreferences

import com.pspdfkit.bookmarks.Bookmark

/**
 * Returns a new list ordered by ascending page index; equal indexes keep their order.
 */
fun List<Bookmark>.ascBookmarkSort() : List<Bookmark> = sortedBy { it.pageIndex }


fun SharedPreferences.savePrefs(key: String, value: String) {
    edit().run {
        putString(key, value)
        // apply writes asynchronously, so the value is visible in memory at once but may not be on
        // disk yet.
        apply()
    }

}

fun SharedPreferences.savePrefs(key: String, value: Boolean) {
    edit().run {
        putBoolean(key, value)
        apply()
    }

}
fun SharedPreferences.savePrefs(key: String, value: Int) {
    edit().run {
        putInt(key, value)
        apply()
    }
}
