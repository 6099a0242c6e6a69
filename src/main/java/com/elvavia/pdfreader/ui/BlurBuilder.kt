package com.elvavia.pdfreader.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import com.elvavia.pdfreader.R

/**
 * Blurred backdrop for screens that slide over the reader: a picture of the view (or the given
 * one) is shrunk to a tenth and stretched back, and shown in the view's R.id.blur image.
 */
object BlurBuilder {
    private const val SCALE = 0.1f

    /**
     * Returns with nothing shown when the view is null, has no R.id.blur image, or has no size yet
     * while no picture is given.
     */
    fun applyTransitionBlur(context: Context, view: View?, image: Bitmap?) {
        val target = view?.findViewById<ImageView>(R.id.blur) ?: return
        val source = image ?: view.takeIf { it.width > 0 && it.height > 0 }?.let { shot ->
            Bitmap.createBitmap(shot.width, shot.height, Bitmap.Config.ARGB_8888).also { shot.draw(Canvas(it)) }
        } ?: return
        // Example: a 1080 x 1920 picture is shrunk to 108 x 192, then stretched back.
        // coerceAtLeast keeps a side under 10 px from becoming 0, which createScaledBitmap
        // rejects.
        val small = Bitmap.createScaledBitmap(
            source,
            (source.width * SCALE).toInt().coerceAtLeast(1),
            (source.height * SCALE).toInt().coerceAtLeast(1),
            true
        )
        // Filtering on both scalings blends the pixels into the blur.
        target.setImageBitmap(Bitmap.createScaledBitmap(small, source.width, source.height, true))
    }
}
