/*
 * Checks under Robolectric, with native graphics, that the reader opens a plain PDF and a .dly
 * file built from the same three-page PDF. In each case it must show the given title, four tabs
 * with the third selected, and the first page drawn. Each test opens the reader through
 * ReaderScreens.open with an anonymous delegate that returns the title and counts exitReader calls
 * in exits. The @Before clears recorded dialogs so the latest dialog is this test's own, and the
 * @After closes every reader left open.
 */
package com.elvavia.pdfreader.ui

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.Samples
import com.google.android.material.tabs.TabLayout
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Counts the exitReader calls made by delegates built in open; JUnit makes a new test instance
     * per test, so it starts at zero each time.
     */
    private var exits = 0

    /** Three A5 pages, each a black box on white. */
    private fun pdfBytes(): ByteArray = PDDocument().use { doc ->
        repeat(3) {
            val page = PDPage(PDRectangle.A5).also(doc::addPage)
            // PDF coordinates start at the bottom-left, so a 420 by 300 rectangle at the origin
            // fills the full width of the A5 page (about 420 by 595 points) and roughly its lower
            // half, which the pixel checks in assertReaderShows rely on.
            PDPageContentStream(doc, page).use { it.addRect(0f, 0f, 420f, 300f); it.fill() }
        }
        // The document is saved into the stream before use closes it; each call builds a new
        // document.
        ByteArrayOutputStream().also(doc::save).toByteArray()
    }

    /**
     * newFile with no name creates a fresh, uniquely named file, so each call gives a separate
     * copy of the PDF.
     */
    private fun samplePdf() = folder.newFile().apply { writeBytes(pdfBytes()) }

    /**
     * TemporaryFolder.newFile with a fixed name throws if that file already exists, so this can be
     * called at most once per test.
     */
    private fun sampleDly() = Samples.dly(folder.newFile("sample.dly"), pdf = pdfBytes())

    /**
     * helpSeen defaults to true, so only a test that passes false sees the first-open help.
     */
    private fun open(file: File, title: String, helpSeen: Boolean = true) = ReaderScreens.open(object : ReaderScreens.Delegate(file) {
        override fun documentTitle() = title
        override fun exitReader() { exits++ }
    }, helpSeen = helpSeen)

    private fun assertReaderShows(reader: ReaderActivity, title: String) {
        // nextStartedActivity consumes the intent it returns, so the following call sees only what
        // was started after the loading screen.
        assertEquals(LoadingReaderActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
        assertNull(shadowOf(reader).nextStartedActivity) // one loading screen
        assertEquals(title, reader.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val tabs = reader.findViewById<TabLayout>(R.id.segmentControl)
        assertEquals(4, tabs.tabCount)
        // Tab positions are zero-based: 2 is the third of the four tabs.
        assertEquals(2, tabs.selectedTabPosition)

        // Both fragment references are nullable, so !! fails the test if the PDF view was not
        // built.
        val pdf = reader.fragpdf!!.pspdffragment!!
        assertTrue(pdf.isVisible)
        assertEquals(listOf(0), pdf.visiblePages)
        // The cast requires the PDF fragment's root to be a FrameLayout whose first child is an
        // ImageView holding a bitmap.
        val page = ((pdf.view as FrameLayout).getChildAt(0) as ImageView).drawable as BitmapDrawable
        val bitmap = page.bitmap
        // The black box covers the lower part of the page; the top stays white.
        assertEquals(0xFF000000.toInt(), bitmap.getPixel(bitmap.width / 2, bitmap.height - 5))
        assertEquals(0xFFFFFFFF.toInt(), bitmap.getPixel(bitmap.width / 2, 5))
    }

    @Before
    fun device() = ShadowDialog.reset()

    @After
    fun close() = ReaderScreens.closeAll()

    @Test
    fun pdfOpensWithPageTitleTabsAndHelpPromptOnce() {
        // helpSeen = false leaves the first-open flag unwritten, so the help dialog appears.
        val first = open(samplePdf(), "Sample", helpSeen = false)
        assertReaderShows(first.get(), "Sample")
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        assertEquals(app.getString(R.string.READER_FIRST_OPEN), help.findViewById<TextView>(android.R.id.message).text.toString())
        help.dismiss()

        // After the reset, the null check below means the second open showed no dialog at all,
        // which shows that the first open stored the help as seen.
        ShadowDialog.reset()
        open(samplePdf(), "Again", helpSeen = false)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun dlyOpensAndBackClosesTheReader() {
        val controller = open(sampleDly(), "Issue 12")
        val reader = controller.get()
        assertReaderShows(reader, "Issue 12")
        // Opening alone must not report an exit.
        assertEquals(0, exits)

        reader.onBackPressed()
        // Idling the main looper runs whatever the back press posted before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reader.isFinishing)
        // Once the lifecycle reaches destroy, exactly one exit has been reported.
        controller.pause().stop().destroy()
        assertEquals(1, exits)
    }

    @Test
    fun withoutDelegateTheReaderClosesAtOnce() {
        // Built without ReaderScreens.open, so no lifecycle hook hands it a delegate; the reader
        // finishes during create and starts no loading screen.
        val reader = Robolectric.buildActivity(ReaderActivity::class.java).create().get()
        assertTrue(reader.isFinishing)
        assertNull(shadowOf(reader).nextStartedActivity)
    }
}
