/*
 * Shows a full-screen loading screen with two spinning images, then closes itself with a fade-out
 * after a fixed wait. Setup happens in onCreate, the timed close is scheduled from onStart, and
 * back presses are ignored in the meantime.
 */
package com.elvavia.pdfreader.ui

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.ui.extension.justHideStatusBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadingReaderActivity : AppCompatActivity() {

    val twoThousand:Long = 2000
    val fivehundred:Long = 500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pdfreader_activity_loading_reader)

        // Display-cutout modes exist only from API 28 (P); with short-edges mode the layout
        // extends into a notch on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        justHideStatusBar(window)

        findViewById<ImageView>(R.id.circle1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.pdfreader_rotate_indefinitely))
        findViewById<ImageView>(R.id.circle2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.pdfreader_rotate_indefinitely2))
    }

    /**
     * Left empty so the back key cannot close the loading screen before the timer finishes.
     */
    override fun onBackPressed() {

    }

    override fun onStart() {
        super.onStart()
        lifecycleScope.launch {
            // Waits 2500 ms (2000 + 500) on the main thread before closing; the wait ends with
            // this instance.
            delay(twoThousand+fivehundred)
            // The exiting screen fades out while the screen coming back into view appears with no
            // animation.
            overridePendingTransition(R.anim.pdfreader_no_animation, R.anim.pdfreader_fade_out)
            finishAfterTransition()
        }
    }
}
