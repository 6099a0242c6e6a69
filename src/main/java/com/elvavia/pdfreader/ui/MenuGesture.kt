/*
 * Turns touch gestures into menu actions by implementing the gesture-detector callbacks and
 * forwarding to the MenuAction delegate, whose methods it also exposes through Kotlin delegation.
 * A confirmed single tap toggles the menu, and flings become horizontal or vertical swipes; the
 * other callbacks do nothing.
 */
package com.elvavia.pdfreader.ui

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import com.elvavia.pdfreader.ui.delegate.MenuAction

internal class MenuGesture(private val delegate: MenuAction):MenuAction by delegate,GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Returning true marks the down event as handled, so a caller that forwards this result keeps
     * receiving the rest of the gesture.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return  true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if(e1 != null && e2 != null){
            val dyAbs = Math.abs(e1.y - e2.y)
            val dxAbs = Math.abs(e1.x - e2.x)
            // A fling is horizontal whenever horizontal travel exceeds vertical travel, with no
            // minimum. A vertical fling needs more than 100 px of travel and more than 100 px/s of
            // speed. For example, dy=150 with vy=80 triggers nothing but still returns true.
            if(dxAbs>dyAbs){
                horizontalSwipe(PointF(e1.x,e1.y))
            }
            else if(dyAbs>100f && Math.abs(velocityY)>100f){
                verticalSwipe(PointF(e1.x,e1.y))
            }
            return true
        }
        return false
    }

    override fun onLongPress(e: MotionEvent?) {

    }


    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return true
    }

    override fun onDoubleTap(e: MotionEvent?): Boolean {
        return  false
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return false
    }

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        toggleMenu(true, 200)
        return true
    }
}
