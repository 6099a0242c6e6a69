/*
 * Detects taps on RecyclerView items and reports the tapped item's adapter position to an
 * OnItemListener. Each intercepted touch goes to its own GestureDetector, and a finger lift over a
 * child that the detector reports as handled fires onItemClick. Calling release() drops the
 * detector, so later touches are no longer examined.
 */
package com.elvavia.pdfreader.ui

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class RecyclerViewOnItemClickListener(context:WeakReference<Context>, listener:WeakReference<OnItemListener>):GestureDetector.SimpleOnGestureListener(), RecyclerView.OnItemTouchListener, OnItemListener {

    private var contextRef:WeakReference<Context>? = context
    private var listenerRef: WeakReference<OnItemListener>? = listener
    /**
     * Holds a strong reference taken at construction; construction throws if the weak reference is
     * already cleared.
     */
    private val listener: OnItemListener = listener.get()!!
    private var gestureDetector: GestureDetector? = GestureDetector(contextRef?.get(), this)

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return true
    }
    override fun onItemClick(position:Int){listener.onItemClick(position)}
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    private fun handleClick(rv:RecyclerView,e: MotionEvent):Boolean{
        val gestureDetector = gestureDetector  ?: return  false
        val child = rv.findChildViewUnder(e.x, e.y)
        // A click needs three things: a child under the finger, a detector that reports the event
        // handled, and an ACTION_UP. Returning true then takes the event from the RecyclerView.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            when(e.action){
                MotionEvent.ACTION_UP -> {
                    onItemClick(rv.getChildAdapterPosition(child))
                    return true
                }
            }
        }
        return false
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = handleClick(rv,e)

    override fun onDoubleTap(e: MotionEvent?): Boolean {
        return true
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    /**
     * After this call, handleClick returns false for every event, so the RecyclerView handles
     * touches itself.
     */
    fun release(){
        contextRef?.clear()
        listenerRef?.clear()
        gestureDetector = null
    }
}
