/*
 * Reader helpers. They cover the private "READER" preferences and a page index mirrored for
 * inverted reading direction. They also sort bookmarks by page and write one String, Boolean or
 * Int preference per call.
 */
@file:JvmName("ReaderUtilsKt")

package com.elvavia.pdfreader.core

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.bookmarks.Bookmark

class ReaderUtils {

    companion object {
        fun prefs(context: Context): SharedPreferences {
            return context.getSharedPreferences("READER", Context.MODE_PRIVATE)
        }

        fun indexForReadingDirection(pageIndex: Int, pageCount: Int, isInverted: Boolean): Int {
            if (isInverted) {
                // Mirrors the index: with 10 pages, index 2 becomes 7. With no pages the result is
                // 0.
                return if (pageCount > 0) pageCount - 1 - pageIndex else 0
            }
            return pageIndex
        }


    }
}

/**
 * sortedBy is stable, so bookmarks on the same page keep their order.
 */
fun List<Bookmark>.ascBookmarkSort() : List<Bookmark> = sortedBy { it.pageIndex }


fun SharedPreferences.savePrefs(key: String, value: String) {
    edit().run {
        putString(key, value)
        // apply updates memory at once and writes to disk in the background.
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
