/*
 * Hides and shows the system bars and sizes the top bars from system bar insets, with one branch
 * for API 30 (R) and later and one for older APIs. newInsets returns an Insets object on R and
 * later and a Rect on older APIs. setMargins, resizeTopBar and resizeShadowBar cast that value
 * back using the same SDK check, so they only accept a value built by newInsets on the same
 * device. setUpWindowInsetsListener does not apply insets directly: it passes them through
 * applyInsetsWithDelay, which runs the caller's closure later on the main thread.
 */
package com.elvavia.pdfreader.ui.extension

import android.app.Activity
import android.graphics.Insets
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvavia.pdfreader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hides the status and navigation bars without setting any swipe behaviour. On R and later nothing
 * happens if insetsController is null. On older APIs the flags replace the whole
 * systemUiVisibility value, so any flags set earlier are cleared.
 */
fun justHideStatusBar(window: Window) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        window.insetsController?.apply {
            hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        }
    } else {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}

/**
 * The listener returns the insets without consuming them, and the closure only runs afterwards, so
 * the closure sees insets that have already been dispatched.
 */
fun View.setUpWindowInsetsListener(closure: (insets: WindowInsets) -> Unit) {

    setOnApplyWindowInsetsListener { view, insets ->
        applyInsetsWithDelay(closure, view, insets)
    }
}

/**
 * Returns the system bar insets as Insets on R and later, or as a Rect built from the four
 * systemWindowInset values before R. For example, a 24px status bar gives top = 24 in either form.
 */
fun newInsets(insets: WindowInsets): Any =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        insets.getInsets(WindowInsets.Type.systemBars())
    } else {

        Rect(
            insets.systemWindowInsetLeft,
            insets.systemWindowInsetTop,
            insets.systemWindowInsetRight,
            insets.systemWindowInsetBottom
        )
    }

/**
 * Only the left and right insets become margins; top and bottom are forced to 0, replacing any
 * earlier values. The same params object is changed in place and returned.
 */
fun setMargins(insets: Any, params: ConstraintLayout.LayoutParams): ConstraintLayout.LayoutParams {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        (insets as Insets).apply {
            params.setMargins(left, 0, right, 0)
        }
    } else {
        (insets as Rect).apply {
            params.setMargins(left, 0, right, 0)
        }
    }
    return params
}

/**
 * Gives top_container room for the status bar, the toolbar and the optional segment control. For
 * example, a top inset of 24, a toolbar height of 56 and no segment control give 80.
 */
fun resizeTopBar(activity: Activity, insets: WindowInsets) {

    val toolbar = activity.findViewById<Toolbar>(R.id.toolBar)
    val params = toolbar.layoutParams as ConstraintLayout.LayoutParams

    val bounds = newInsets(insets)
    val top_container = activity.findViewById<ConstraintLayout>(R.id.top_container)
    // Looked up as nullable; when the view is missing, its height counts as 0.
    val segmentControlContainer = activity.findViewById<ConstraintLayout?>(R.id.segmentControlContainer)

    top_container.layoutParams.apply {

        height = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (bounds as Insets).top + toolbar.layoutParams.height + (segmentControlContainer?.height ?: 0)
        } else {
            (bounds as Rect).top + toolbar.layoutParams.height + (segmentControlContainer?.height ?: 0)
        }

    }

    // Reassigning the layoutParams makes the toolbar pick up the new side margins.
    toolbar.layoutParams = setMargins(bounds, params)

}

/**
 * Does the same height calculation as resizeTopBar but without the segment control, and it leaves
 * the toolbar margins unchanged.
 */
fun resizeShadowBar(activity: Activity, insets: WindowInsets) {

    val toolbar = activity.findViewById<Toolbar>(R.id.toolBar)

    val bounds = newInsets(insets)
    val shadow_container = activity.findViewById<ConstraintLayout>(R.id.shadow_container)

    shadow_container.layoutParams.apply {

        height = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (bounds as Insets).top + toolbar.layoutParams.height
        } else {
            (bounds as Rect).top + toolbar.layoutParams.height
        }

    }
}

/**
 * On R and later, content is laid out behind the bars, and swipe-to-reveal transient bars is set
 * whether the bars are shown or hidden. Before R, hiding uses sticky immersive mode, and showing
 * clears every flag.
 */
fun setUISystemBarStyle(show: Boolean, window: Window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(false)
        window.insetsController?.apply {
            if (show) {
                show(WindowInsets.Type.systemBars())
            } else {
                hide(WindowInsets.Type.systemBars())
            }
            systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        window.decorView.systemUiVisibility = if (!show) {
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            View.SYSTEM_UI_FLAG_VISIBLE
        }
    }
}

// Hands the insets to the closure on the main thread after a short delay and returns them unchanged.
private fun applyInsetsWithDelay(closure: (insets: WindowInsets) -> Unit, view: View,
                                 insets: WindowInsets): WindowInsets {
    // The listener returns at once. Each dispatch launches its own coroutine, which calls the
    // closure after 100 ms on the main thread.
    GlobalScope.launch(Dispatchers.Main) {
        delay(100)
        closure(insets)
    }

    return insets
}
