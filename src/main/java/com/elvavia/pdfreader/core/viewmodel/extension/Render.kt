package com.elvavia.pdfreader.core.viewmodel.extension

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.elvavia.pdfreader.core.BookMarkFile
import com.pspdfkit.document.PdfDocument
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream

/**
 * Page bitmaps for thumbnails, and bookmark thumbnail files.
 */
object Render {

    /**
     * Renders a page at the given size, colours inverted when asked (night theme). The work runs
     * when the Single is subscribed, on the subscriber's thread.
     */
    fun renderPage(pageIndex: Int, document: PdfDocument, size: Size, invertColor: Boolean): Single<Bitmap> =
        Single.fromCallable {
            // Width and height are the pixel size of the returned bitmap.
            val bitmap = document.renderPageToBitmap(pageIndex, size.width, size.height)
            if (invertColor) invert(bitmap) else bitmap
        }

    private fun invert(bitmap: Bitmap): Bitmap {
        // One Int is held per pixel, so a 1000 x 1400 page needs 1.4 million Ints, about 5.6 MB,
        // on top of the bitmaps.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            // Alpha is kept and each colour channel is inverted. For example, 0xFF102030 becomes
            // 0xFFEFDFCF.
            pixels[i] = (pixels[i] and 0xFF000000.toInt()) or (pixels[i].inv() and 0x00FFFFFF)
        }
        // The result is a new bitmap; the rendered one is left as it was.
        return Bitmap.createBitmap(pixels, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Writes a bookmark thumbnail as <folder>/bookmark_thumbs/<uuid>.jpeg, where deleteThumb
     * looks for it.
     */
    fun exportThumbBitmapToFile(bitmap: Bitmap, folder: Uri, uuid: String): File {
        // mkdirs does nothing when the folder already exists.
        val dir = File("${folder.path}/${BookMarkFile.THUMB_FOLDER.value}")
        dir.mkdirs()
        val file = File(dir, "$uuid${BookMarkFile.THUMB_EXT.value}")
        // The thumbnail is saved as JPEG at quality 80. The stream is closed even if compress
        // fails.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file
    }
}
