/*
 * A recycler view that decides whether to intercept a touch gesture or leave it to its web-view
 * children. It uses a gesture detector together with the adapter's canSwipe flag, which the web
 * views' over-scroll reports set.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class PagerRecyclerView : RecyclerView {

    companion object {
        /**
         * This flag is shared by all instances; when it is set, the custom logic is skipped and
         * the default interception applies.
         */
        internal var bypassWebviewGesture = false
    }

    // Gesture detection
    private val gestureDetector: GestureDetector

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        gestureDetector = GestureDetector(context, ScrollDetector())
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (bypassWebviewGesture) return super.onInterceptTouchEvent(e)

        // Each gesture starts with swiping off until a web view reports a horizontal edge clamp.
        // The adapter must be an RxeAdapter, or the cast throws.
        if (e.action == MotionEvent.ACTION_DOWN)
            (adapter as RxeAdapter).canSwipe = false
        // A detected scroll gesture is left to the child instead of being intercepted
        return when (gestureDetector.onTouchEvent(e)) {
            true -> false
            false -> super.onInterceptTouchEvent(e)
        }
    }

    inner class ScrollDetector : SimpleOnGestureListener() {
        /**
         * Returning true marks the scroll as handled, so interception is declined while swiping is
         * not allowed.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return !(adapter as RxeAdapter).canSwipe
        }
    }
}
