/*
 * Declares the reader menu contract: bar visibility, an optional gesture detector and
 * settings-mode listener, point-based swipe handlers, and setup, toggling and teardown of the
 * bars.
 */
package com.elvavia.pdfreader.ui.delegate

import android.graphics.PointF
import androidx.core.view.GestureDetectorCompat
import com.pspdfkit.ui.settings.SettingsModePicker

internal interface MenuAction {
    var barMenuVisibility: Boolean
    var gestureDetectorCompat: GestureDetectorCompat?
    var configurationInterface : SettingsModePicker.OnModeChangedListener?
    fun verticalSwipe(point: PointF)
    fun horizontalSwipe(point: PointF)
    /**
     * Callers that omit delay pass 0L.
     */
    fun toggleMenu(animated: Boolean, delay: Long = 0L)
    fun setBottomBar()
    fun destroyMenu()
    fun setSegmentControl()
    fun restoreStatusBarStyle()
}
