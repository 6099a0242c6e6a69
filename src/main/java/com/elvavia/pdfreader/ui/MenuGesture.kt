package com.elvavia.pdfreader.ui

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import com.elvavia.pdfreader.ui.delegate.MenuAction

/**
 * Turns raw gestures into menu actions, forwarding each MenuAction call to the delegate.
 */
internal class MenuGesture(private val delegate: MenuAction):MenuAction by delegate,GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Returning true on down is required, otherwise the detector drops the rest of the gesture and
     * no fling or tap is reported.
     */
    override fun onDown(p0: MotionEvent?): Boolean {
        return  true
    }

    override fun onFling(
        p0: MotionEvent?,
        p1: MotionEvent?,
        p2: Float,
        p3: Float
    ): Boolean {
        if(p0 != null && p1 != null){
            val dyAbs = Math.abs(p0.y - p1.y)
            val dxAbs = Math.abs(p0.x - p1.x)
            // Any mostly horizontal fling counts as a page swipe; vertical needs both 100 px
            // travel and 100 px/s speed.
            if(dxAbs>dyAbs){
                horizontalSwipe(PointF(p0.x,p0.y))
            }
            else if(dyAbs>100f && Math.abs(p3)>100f){
                verticalSwipe(PointF(p0.x,p0.y))
            }
            // The fling is consumed even when neither branch fires, as long as both events are
            // present.
            return true
        }
        return false
    }

    override fun onLongPress(p0: MotionEvent?) {

    }


    override fun onScroll(
        p0: MotionEvent?,
        p1: MotionEvent?,
        p2: Float,
        p3: Float
    ): Boolean {
        return false
    }

    override fun onShowPress(p0: MotionEvent?) {

    }

    override fun onSingleTapUp(p0: MotionEvent?): Boolean {
        return true
    }

    override fun onDoubleTap(p0: MotionEvent?): Boolean {
        return  false
    }

    override fun onDoubleTapEvent(p0: MotionEvent?): Boolean {
        return false
    }

    /**
     * Only fires once a double tap is ruled out, so the menu does not toggle on double taps.
     */
    override fun onSingleTapConfirmed(p0: MotionEvent?): Boolean {
        toggleMenu(true, 200)
        return true
    }
}
