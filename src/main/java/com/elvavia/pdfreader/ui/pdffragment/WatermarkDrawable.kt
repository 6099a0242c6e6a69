/*
 * Draws a bitmap as a strip along the bottom edge of each canvas it is attached to, as a PSPDFKit
 * drawable.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import com.pspdfkit.ui.drawable.PdfDrawable

internal class WatermarkDrawable(val bitmap: Bitmap): PdfDrawable() {
    override fun draw(canvas: Canvas) {
        // Strip width is 40% of the canvas, centred; for a 1000×2000 canvas, padding is 400,
        // giving left 300, right 700, top 1970, bottom 2000.
        val padding = (canvas.width*.4).toInt()
        canvas.drawBitmap(
            bitmap,
            null,
            Rect(
                (canvas.width-padding)/2,
                canvas.height-30,
                (canvas.width+padding)/2,
                canvas.height
            ),
            null
        )
    }

    /**
     * Alpha and color filter requests have no effect, because the bitmap is drawn with no paint.
     */
    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

}
