/*
 * Opens sample documents through ReaderViewModel and DLYDataProvider. A plain PDF loads with its
 * pages and labels. An uncrypted right-to-left .dly is read through the archive with inverted
 * indexes. A crypted .dly without a licence opens no document. The two parcel tests check that a
 * provider rebuilt from a Parcel is open, whether the original was closed before or after the
 * rebuild.
 */
package com.elvavia.pdfreader.core

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.elvavia.pdfreader.core.viewmodel.extension.formatLabel
import android.os.Parcel
import java.io.File
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReaderViewModelTest {
    private val dir: File = RuntimeEnvironment.getApplication().filesDir

    @Test
    fun plainPdfOpensWithItsPagesAndLabels() {
        val pdf = File(dir, "plain.pdf").apply { writeBytes(Samples.pdf(3)) }
        val model = ReaderViewModel(Uri.fromFile(pdf))

        assertEquals(3, model.readerModel.document!!.pageCount)
        assertEquals(PDFReaderLogger.FileType.PDF, model.readerModel.fileType)
        // Labels are one-based: index 1 shows as "Page 2". The set {2, 1} shows as "Pages 2 - 3",
        // from the lower page to the higher.
        assertEquals("Page 2", model.formatLabel(setOf(1)))
        assertEquals("Pages 2 - 3", model.formatLabel(setOf(2, 1)))
    }

    @Test
    fun uncryptedRightToLeftDlyIsReadThroughTheArchive() {
        val dly = Samples.dly(File(dir, "rtl.dly"), leftToRight = false, xml = mapOf("toc.json" to Samples.TOC))
        val model = ReaderViewModel(Uri.fromFile(dly))
        val document = model.readerModel.document!!
        val provider = document.documentSource.dataProvider as DlyPdfDataProvider

        assertEquals(3, document.pageCount)
        assertEquals("UID42", document.uid)
        assertEquals(PDFReaderLogger.FileType.DLY, model.readerModel.fileType)
        assertTrue(model.readerModel.isInverted)
        // With 3 pages, index 0 maps to 2, the last. This matches the article indexes on the next
        // line: pdf pages 1-2 become 2 and 1.
        assertEquals(2, model.uniformizedIndex(0))
        // Articles follow the reading direction: e1 on pdf pages 1-2 sits at indexes 2 and 1.
        assertEquals(listOf(2, 1), model.xmlProvider!!.entities[0].pageIndex)
        assertNotNull(provider.dlyData.barcode)
    }

    @Test
    fun cryptedDlyWithoutLicenceDoesNotOpen() {
        val dly = Samples.dly(File(dir, "crypted.dly"), crypted = true)
        val model = ReaderViewModel(Uri.fromFile(dly))

        assertNull(model.readerModel.document)
        // When no document opens, the file type still reads PDF, not DLY.
        assertEquals(PDFReaderLogger.FileType.PDF, model.readerModel.fileType)
    }

    @Test
    fun providerRestoredFromAParcelReopensAClosedArchive() {
        val provider = DLYDataProvider(WeakReference(Uri.fromFile(Samples.dly(File(dir, "parcel.dly")))))
        val parcel = Parcel.obtain()
        provider.writeToParcel(parcel, 0)
        // The original is closed before the rebuild, so the restored provider must reopen the
        // archive itself.
        provider.close()
        // Rewinds the parcel; without this, createFromParcel would start reading at the end of the
        // written data.
        parcel.setDataPosition(0)

        val restored = DLYDataProvider.CREATOR.createFromParcel(parcel)

        assertTrue(restored.isOpen)
        assertEquals("UID42", restored.documentUid())
    }

    @Test
    fun providerRestoredFromAParcelOpensItsOwnArchive() {
        val provider = DLYDataProvider(WeakReference(Uri.fromFile(Samples.dly(File(dir, "own.dly")))))
        val parcel = Parcel.obtain()
        provider.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        val restored = DLYDataProvider.CREATOR.createFromParcel(parcel)
        // Closing the original after the rebuild must not close the restored provider's archive.
        provider.close()

        assertTrue(restored.isOpen)
    }
}
