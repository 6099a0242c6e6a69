/*
 * A web view that forwards its over-scroll events to a single registered callback. This lets an
 * owner see the scroll position and whether scrolling hit an edge.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ObserverWebView : WebView {

    private var scrollCallback: OnScrollChangedCallback? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * Only one callback is held, so registering a new one replaces the previous one.
     */
    fun addOnScrollChangedCallback(onScrollChangedCallback: OnScrollChangedCallback) {
        scrollCallback = onScrollChangedCallback
    }

    fun removeOnScrollChangedCallback() {
        scrollCallback = null
    }

    /**
     * The callback runs after the default handling, and clampedX is true when the horizontal
     * scroll was stopped at the content edge.
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        scrollCallback?.let {
            it.onScroll(scrollX, scrollY, clampedX, clampedY)
        }
    }

    interface OnScrollChangedCallback {
        fun onScroll(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean)
    }
}
