/*
 * Exercises the reader's tools with pages rendered natively: search, layout settings, the
 * accessibility sheet, help, about, sharing, links, the bars, the watermark and the bonus
 * delegate. Each test builds a PDF with ReaderScreens.textPdf or a .dly sample and opens it with a
 * recording Delegate. It then acts through popups, menu items and sheets and checks the saved
 * READER preferences, the PDF fragment's configuration or what the delegates recorded. Popups are
 * read as the application's latest popup window and dialogs through ShadowDialog, so each check
 * refers to the one shown most recently. Every reader is closed after each test.
 */
package com.elvavia.pdfreader.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.Samples
import com.elvavia.pdfreader.ui.ReaderScreens.Bonus
import com.elvavia.pdfreader.ui.ReaderScreens.Delegate
import com.elvavia.pdfreader.ui.ReaderScreens.app
import com.elvavia.pdfreader.ui.ReaderScreens.click
import com.elvavia.pdfreader.ui.ReaderScreens.idle
import com.elvavia.pdfreader.ui.ReaderScreens.launch
import com.elvavia.pdfreader.ui.ReaderScreens.menuItem
import com.elvavia.pdfreader.ui.ReaderScreens.nextPage
import com.elvavia.pdfreader.ui.ReaderScreens.open
import com.elvavia.pdfreader.ui.ReaderScreens.started
import com.elvavia.pdfreader.ui.ReaderScreens.tab
import com.elvavia.pdfreader.ui.ReaderScreens.tap
import com.elvavia.pdfreader.ui.ReaderScreens.textPdf
import com.elvavia.pdfreader.ui.ReaderScreens.touch
import com.elvavia.pdfreader.ui.delegate.HandleWith
import com.elvavia.pdfreader.ui.extension.displayBonusBtn
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.ui.settings.SettingsModePickerItem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Search, settings, accessibility, menu screens, links, bars, watermark and bonuses of the reader. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pages are drawn for real
class ReaderToolsTest {
    private val dir: File = app.filesDir
    /**
     * The same READER preferences where ReaderScreens.open writes the first-open flag.
     */
    private val prefs get() = app.getSharedPreferences("READER", 0)
    /**
     * Robolectric's record of the last popup window shown, so it only ever refers to the most
     * recent popup.
     */
    private fun popup(): PopupWindow = shadowOf(app).latestPopupWindow
    private fun config(reader: ReaderActivity) = reader.fragpdf!!.pspdffragment!!.configuration
    /**
     * Collects every descendant of the class depth-first, each parent before its children and in
     * child order, so first() picks the earliest in that order.
     */
    private fun <T : View> ViewGroup.all(cls: Class<T>): List<T> = (0 until childCount).flatMap {
        val child = getChildAt(it)
        (if (cls.isInstance(child)) listOf(cls.cast(child)!!) else emptyList()) + ((child as? ViewGroup)?.all(cls) ?: emptyList())
    }

    /** Searches the text in the search popup; returns its result rows. */
    private fun search(reader: ReaderActivity, text: String): List<TextView> {
        // Rows are read right after the text is set, with no looper idle in between.
        click(reader, R.id.btn_search)
        val view = popup().contentView.findViewById<ViewGroup>(R.id.searchModularView)
        view.all(EditText::class.java).first().setText(text)
        // The result rows are all TextViews inside the popup's first ScrollView.
        return view.all(ScrollView::class.java).first().all(TextView::class.java)
    }

    @After
    fun close() = ReaderScreens.closeAll()

    @Test
    fun searchListsMatchesGoesToOneAndCancelCloses() {
        val reader = open(Delegate(textPdf(File(dir, "text.pdf"), "Sun", "Rain", "Moon and sun"))).get()

        val rows = search(reader, "sun")
        // Each row starts with its 1-based page number before a colon: "Sun" on page 1 and "Moon
        // and sun" on page 3 match "sun" and "Rain" does not, so the match ignores case.
        assertEquals(listOf("1", "3"), rows.map { it.text.split(":").first() })
        rows[1].performClick()
        idle(600)
        assertFalse(popup().isShowing)
        // The second row leads to page index 2, the third page, which gets one highlight drawable.
        assertEquals(2, reader.fragpdf!!.pspdffragment!!.pageIndex)
        assertEquals(1, reader.fragpdf!!.highlighter!!.getDrawablesForPage(reader, reader.fragpdf!!.pspdffragment!!.document!!, 2).size)

        click(reader, R.id.btn_search)
        popup().contentView.findViewById<Button>(R.id.cancel).performClick()
        assertFalse(popup().isShowing)
    }

    @Test
    fun closingTheReaderRightAfterChoosingAResultDoesNotCrash() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on this thread are collected rather than thrown, so the test can
        // assert that none occurred.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        val controller = open(Delegate(textPdf(File(dir, "text.pdf"), "Sun")))
        search(controller.get(), "sun").first().performClick()
        // The reader is destroyed right after the click, so work queued by the selection runs on a
        // destroyed reader during the idle below.
        controller.pause().stop().destroy()
        idle(600)
        // The handler is removed before asserting, so later tests are not affected.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun settingsChoicesAreSavedAndRebuildThePdfConfiguration() {
        val reader = open(Delegate(Samples.dly(File(dir, "s.dly")))).get()

        shadowOf(reader).clickMenuItem(R.id.option)
        val choices = (popup().contentView as? ViewGroup ?: error("no popup")).all(SettingsModePickerItem::class.java)
        // Each choice is found by its label and clicked in turn.
        listOf("DOUBLE", "CONTINUOUS", "VERTICAL").forEach { name -> choices.first { it.text == name }.performClick() }
        idle(600)

        // Only the layout mode is checked in the preferences; all three choices are checked in the
        // rebuilt configuration.
        assertEquals("DOUBLE", prefs.getString("LAYOUT_MODE", null))
        assertEquals(PageLayoutMode.DOUBLE, config(reader).layoutMode)
        assertEquals(PageScrollMode.CONTINUOUS, config(reader).scrollMode)
        assertEquals(PageScrollDirection.VERTICAL, config(reader).scrollDirection)
    }

    @Test
    fun accessibilitySheetSetsBrightnessThemeAndArticleSettings() {
        val reader = open(Delegate(Samples.dly(File(dir, "a.dly"), xml = mapOf("toc.json" to Samples.TOC)))).get()

        click(reader, R.id.btn_accessibility)
        var sheet = reader.supportFragmentManager.findFragmentByTag("BottomSheet")!!.requireView()
        val bar = sheet.findViewById<SeekBar>(R.id.brightnessBar)
        // One D-pad right press changes the progress, and the window brightness must equal
        // progress / 100; for example, 50 gives 0.5.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(bar.progress / 100f, reader.window.attributes.screenBrightness, 0.001f)
        sheet.findViewById<View>(R.id.pspdf__theme_night_button).performClick()
        idle(600)
        // The night theme turns on color inversion in the PDF configuration, and the default theme
        // turns it off again.
        assertTrue(config(reader).isInvertColors)
        sheet.findViewById<View>(R.id.pspdf__theme_default_button).performClick()
        idle(600)
        assertFalse(config(reader).isInvertColors)
        // The sheet's dialog is dismissed before the article tab is opened.
        ShadowDialog.getLatestDialog().dismiss()
        idle(600)

        tap(reader, 3)
        click(reader, R.id.btn_accessibility)
        sheet = reader.supportFragmentManager.findFragmentByTag("BottomSheet")!!.requireView()
        // In article mode the sheet also shows its article section.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.xml_accessibility).visibility)
        sheet.findViewById<View>(R.id.a_plus).performClick()
        sheet.findViewById<SwitchCompat>(R.id.switch_dys).performClick()
        sheet.findViewById<View>(R.id.tts).performClick()
        idle(600)
        // After one A+ press, FONT_SIZE reads 16; the 0 default would mean the key was never
        // written.
        assertEquals(16, prefs.getInt("FONT_SIZE", 0))
        assertTrue(prefs.getBoolean("XML_FONT_DYS", false))
        // The tts button toggles speech: the first press starts it, the second stops it.
        assertTrue(reader.fragarticle!!.ttsIsActive)
        sheet.findViewById<View>(R.id.tts).performClick()
        idle(600)
        assertFalse(reader.fragarticle!!.ttsIsActive)
    }

    @Test
    fun helpAboutShareAndLinks() {
        val delegate = Delegate(textPdf(File(dir, "link.pdf"), "Visit us", "End", link = "https://example.org/a"))
        val reader = open(delegate).get()

        shadowOf(reader).clickMenuItem(R.id.help)
        assertFalse(launch(HelpActivity::class.java, started(reader, HelpActivity::class.java)).isFinishing)
        shadowOf(reader).clickMenuItem(R.id.about)
        val about: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("PDFReader 7.4\n8.3.3\n2304182304", about.findViewById<TextView>(R.id.version).text.toString())
        about.findViewById<View>(R.id.btn_close_popup).performClick()
        assertFalse(about.isShowing)

        // sharedIsEnabled is set directly before the share button is clicked.
        reader.sharedIsEnabled = true
        click(reader, R.id.btn_shared)
        assertEquals("[1]", delegate.shared.single()["pdfPages"]) // pages are 1-based, as in toc.json

        touch(reader, y = reader.window.decorView.height / 2f) // on the link of the page's middle
        // The tap hits the link rectangle, 100 points high starting 100 points up the 300-point
        // page, so the delegate gets the URL once.
        assertEquals(listOf<String?>("https://example.org/a"), delegate.urls)
        // When the delegate answers READER the handler returns false; when it answers APP it
        // returns true.
        assertFalse(reader.readerViewModel.handleUrlAnnotation!!(Pair("https://example.org/a", "0")))
        delegate.answer = HandleWith.APP
        assertTrue(reader.readerViewModel.handleUrlAnnotation!!(Pair("https://example.org/a", "0")))
    }

    @Test
    fun tapTogglesTheBarsAndASwipeAboveTheBottomBarHidesThem() {
        val reader = open(Delegate(Samples.dly(File(dir, "b.dly")))).get()
        val top = reader.findViewById<View>(R.id.top_container)
        val bottom = reader.findViewById<View>(R.id.bottom_container)
        // The bars start hidden after opening.
        assertEquals(View.INVISIBLE, top.visibility)

        touch(reader)
        assertEquals(View.VISIBLE, top.visibility)
        assertEquals(View.VISIBLE, bottom.visibility)
        // A positive dx flings to the right at a third of the window height, above the bottom bar;
        // two seconds later both bars are hidden.
        touch(reader, dx = 200f)
        idle(2000)
        assertEquals(View.INVISIBLE, top.visibility)
        assertEquals(View.INVISIBLE, bottom.visibility)
    }

    @Test
    fun watermarkIsDrawnOnSecondMiddleAndLastPagesOnly() {
        // The delegate reports the identifier as enabled.
        val reader = open(Delegate(Samples.dly(File(dir, "w.dly"))).apply { identifier = true }).get()
        val pdf = reader.fragpdf!!

        // Page index 0 is checked as opened; each later index follows one fling.
        val marked = (0..2).filter { index ->
            if (index > 0) nextPage(reader)
            val image = ((pdf.pspdffragment!!.requireView() as ViewGroup).getChildAt(0) as ImageView).drawable
            val page = (image as BitmapDrawable).bitmap
            (page.width * 3 / 10 until page.width * 7 / 10).any { page.getPixel(it, page.height - 15) != Color.WHITE }
        }
        // Only indexes 1 and 2 are marked; the first page carries no mark.
        assertEquals(listOf(1, 2), marked)
    }

    @Test
    fun bonusDelegateGetsBonusesAndNavigationAndTheMenuItemShows() {
        val bonus = Bonus()
        val reader = open(Delegate(Samples.dly(File(dir, "bonus.dly"), xml = mapOf("toc.json" to Samples.TOC))), bonus).get()

        // Opening sends exactly one bonus list holding exactly one entry, whose id is b1.
        assertEquals("b1", bonus.opened.single().single()["id"])
        assertFalse(menuItem(reader, R.id.bonus).isVisible)
        // The bonus menu item stays hidden until displayBonusBtn is called directly.
        reader.displayBonusBtn()
        idle()
        assertTrue(menuItem(reader, R.id.bonus).isVisible)

        tap(reader, 3) // the one article of page 1
        // Article navigation reports the article id, and page navigation reports zero-based page
        // lists, here [2] after two flings from page index 0.
        assertEquals("e1", bonus.articles.last())
        tap(reader, 2)
        nextPage(reader)
        nextPage(reader)
        assertEquals(listOf(2), bonus.pages.last())
    }
}
