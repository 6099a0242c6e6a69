package com.elvavia.pdfreader.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import java.lang.ref.WeakReference

internal fun createLayoutManager(
    context: WeakReference<SplitViewActivity>,
    nbRow: Int,
    direction: Int
): GridLayoutManager {
    // The application context is passed on instead of the activity; the weak reference must still
    // be live here or the !! throws.
    return RtlGridLayoutManager(context.get()!!.applicationContext, nbRow, direction)
}
