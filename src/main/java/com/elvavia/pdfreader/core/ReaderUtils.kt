package com.elvavia.pdfreader.core

import android.content.Context
import android.content.SharedPreferences

class ReaderUtils {

    companion object {
        fun prefs(context: Context): SharedPreferences {
            // All reader settings share one private preferences file.
            return context.getSharedPreferences("READER", Context.MODE_PRIVATE)
        }

        fun indexForReadingDirection(pageIndex: Int, pageCount: Int, isInverted: Boolean): Int {
            if (isInverted) {
                // Maps an index to its mirrored position, e.g. index 0 of 10 pages gives 9; with
                // no pages it returns 0.
                return if (pageCount > 0) pageCount - 1 - pageIndex else 0
            }
            return pageIndex
        }


    }
}
