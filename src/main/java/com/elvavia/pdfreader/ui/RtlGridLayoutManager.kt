package com.elvavia.pdfreader.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager

// Grid layout manager whose layout direction follows the given direction
internal class RtlGridLayoutManager(private val ctx: Context, private val nbRow: Int, private val direction: Int):
    GridLayoutManager(ctx, nbRow) {

    /**
     * Direction is compared only with RTL; any other value lays out left to right.
     */
    override fun isLayoutRTL(): Boolean {
        return direction == View.LAYOUT_DIRECTION_RTL
    }
}
