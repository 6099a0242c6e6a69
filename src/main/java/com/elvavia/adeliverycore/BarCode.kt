package com.elvavia.adeliverycore

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

internal class BarCode {
    companion object {

        // BarCode (CODE 128)
        fun generate(toEncode: String): Bitmap? {
            // 130 px wide and 70 px high at least; a longer text gives a wider matrix, and the
            // bitmap takes the matrix's size so that no bar is cut off.
            val bmp: Bitmap
            try {
                val multiFormatWriter = MultiFormatWriter()
                val bitMatrix = multiFormatWriter.encode(toEncode, BarcodeFormat.CODE_128, 130, 70)
                bmp = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)

                for (x in 0 until bmp.width) {
                    for (y in 0 until bmp.height) {
                        bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                    }
                }
            } catch (e: Exception) {
                // Any encoding failure, such as text CODE 128 cannot carry, gives null instead of
                // a half-drawn bitmap.
                return null
            }

            return bmp
        }

    }
}
