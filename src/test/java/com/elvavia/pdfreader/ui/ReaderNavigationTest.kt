/*
 * Drives table-of-contents, article, split-view and bookmark navigation through ReaderScreens
 * helpers, which tap tabs, click buttons and idle the main looper after each step. tocDly writes a
 * .dly with toc.json from Samples.TOC, so the TOC and article tabs have entries. When the reader
 * starts another screen (TocActivity, SplitViewActivity), the test launches it from the intent the
 * reader sent and acts on it. It then checks the reader's reading mode, page index or bookmarks.
 * Page indexes are zero-based, and the @After closes every reader so none keeps getting events in
 * the next test.
 */
package com.elvavia.pdfreader.ui

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.Samples
import com.elvavia.pdfreader.ui.ReaderScreens.Delegate
import com.elvavia.pdfreader.ui.ReaderScreens.click
import com.elvavia.pdfreader.ui.ReaderScreens.launch
import com.elvavia.pdfreader.ui.ReaderScreens.menuItem
import com.elvavia.pdfreader.ui.ReaderScreens.nextPage
import com.elvavia.pdfreader.ui.ReaderScreens.open
import com.elvavia.pdfreader.ui.ReaderScreens.pick
import com.elvavia.pdfreader.ui.ReaderScreens.started
import com.elvavia.pdfreader.ui.ReaderScreens.tab
import com.elvavia.pdfreader.ui.ReaderScreens.tap
import com.elvavia.pdfreader.ui.ReaderScreens.tapItem
import com.elvavia.pdfreader.ui.articlefragment.FilteredTocFragment
import com.elvavia.pdfreader.ui.articlefragment.TocActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** TOC, filtered TOC, split view and bookmarks, each run from the reader's tabs, buttons and menu. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderNavigationTest {
    private val dir: File = ReaderScreens.app.filesDir
    private fun tocDly() = Samples.dly(File(dir, "toc.dly"), xml = mapOf("toc.json" to Samples.TOC))
    /**
     * Zero-based index of the page the PDF fragment shows.
     */
    private fun page(reader: ReaderActivity) = reader.fragpdf!!.pspdffragment!!.pageIndex
    private fun mode(reader: ReaderActivity) = reader.readerViewModel.readerModel.readingMode.value
    /**
     * Reads RecyclerView's private list of item-touch listeners by reflection, to count how many
     * the split view has attached.
     */
    private fun touchListeners(list: RecyclerView) =
        RecyclerView::class.java.getDeclaredField("mOnItemTouchListeners").apply { isAccessible = true }.get(list) as List<*>

    /** The fragment as the system re-creates it: made from its class name, then given its saved arguments. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> recreated(reader: ReaderActivity, fragment: T): T =
        (reader.supportFragmentManager.fragmentFactory.instantiate(fragment.javaClass.classLoader!!, fragment.javaClass.name) as T)
            .also { it.arguments = fragment.arguments }

    @After
    fun close() = ReaderScreens.closeAll()

    @Test
    fun tocTabOpensTheTocAndAnEntryGoesToItsFirstPage() {
        val reader = open(Delegate(tocDly())).get()
        // With toc.json present, the TOC tab at index 0 is visible.
        assertEquals(View.VISIBLE, tab(reader, 0).view.visibility)

        tap(reader, 0)
        // started skips the loading screen and returns the TocActivity intent, which is then
        // launched as its own activity.
        val toc = launch(TocActivity::class.java, started(reader, TocActivity::class.java))
        pick(toc.tocView, "e2")

        assertTrue(toc.isFinishing)
        assertEquals(ModeType.PDF, mode(reader))
        // The TOC closes and the reader is back in PDF mode at zero-based page index 2.
        assertEquals(2, page(reader))
    }

    @Test
    fun anArticleOnNoPageIsShownInArticleMode() {
        // The replacement only matches the entry whose last field is "c" followed by pdfPages [3];
        // if Samples.TOC differs, the TOC stays unchanged.
        val toc = Samples.TOC.replace("\"c\",\"pdfPages\":[3]}]", "\"c\",\"pdfPages\":[]}]") // e3 on no page
        val reader = open(Delegate(Samples.dly(File(dir, "nopage.dly"), xml = mapOf("toc.json" to toc)))).get()
        tap(reader, 3) // page 1 holds one article
        // Scrolling to position 2 reaches the third entity, the one with no page.
        reader.fragarticle!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(2)
        // Two seconds of looper time let the smooth scroll settle before the current entity is
        // read.
        ReaderScreens.idle(2000)
        assertEquals("e3", reader.fragarticle!!.model.let { it.entityAt(it.currentEntityIndex)!!.id })
    }

    @Test
    fun articleTabSwitchesDirectlyOnOneArticleAndAsksOnSeveral() {
        val reader = open(Delegate(tocDly())).get()

        tap(reader, 3) // page 1 holds one article
        assertEquals(ModeType.ARTICLE, mode(reader))
        // With one article on the page, the reader switches straight to article mode and shows no
        // filtered TOC dialog.
        assertNull(reader.supportFragmentManager.findFragmentByTag("fragment_filtered_toc"))

        tap(reader, 2)
        // Back in PDF mode, two flings move from page index 0 to 2.
        nextPage(reader)
        nextPage(reader) // page 3 holds two articles
        tap(reader, 3)
        val dialog = reader.supportFragmentManager.findFragmentByTag("fragment_filtered_toc") as FilteredTocFragment
        // The mode stays PDF while the chooser is shown.
        assertEquals(ModeType.PDF, mode(reader))
        // The chooser's pages are zero-based, so index 2 is the third page; toc.json lists it as
        // 3.
        assertEquals(listOf(2), recreated(reader, dialog).pages)
        // The article fragment still holds all three entities of the TOC, not only those on the
        // page.
        assertEquals(3, recreated(reader, reader.fragarticle!!).model.numbersOfEntities)
        pick(dialog.tocView, "e3")

        assertEquals(ModeType.ARTICLE, mode(reader))
        assertEquals("e3", reader.fragarticle!!.model.let { it.entityAt(it.currentEntityIndex)!!.id })
    }

    @Test
    fun splitViewListsFiltersDeletesBookmarksAndGoesToThePage() {
        val reader = open(Delegate(tocDly())).get()
        // Bookmarks are set on page indexes 0 and 1.
        click(reader, R.id.btn_bookmark)
        nextPage(reader)
        click(reader, R.id.btn_bookmark)

        tap(reader, 1)
        val split = launch(SplitViewActivity::class.java, started(reader, SplitViewActivity::class.java))
        val list = split.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        val thumbnail = list.layoutManager!!.findViewByPosition(0)!!.findViewById<ImageView>(R.id.thumbnail)
        assertTrue(thumbnail.drawable is BitmapDrawable) // the page drawn over the placeholder
        tap(split, 1)
        assertEquals(2, list.adapter!!.itemCount)

        // In edit mode the row tap selects instead of navigating, and delete removes the bookmark
        // on page index 0, leaving only index 1.
        shadowOf(split).clickMenuItem(R.id.edit)
        tapItem(list, 0)
        shadowOf(split).clickMenuItem(R.id.delete)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf(1), reader.readerViewModel.readerModel.bookmarksProvider!!.bookmarks.map { it.pageIndex })

        tap(split, 2)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(1, touchListeners(list).size) // the list was rebuilt four times
        // Tapping the only row closes the split view and moves the reader to page index 2.
        tapItem(list, 0)
        assertTrue(split.isFinishing)
        assertEquals(2, page(reader))
    }

    @Test
    fun bookmarkButtonTogglesAndBookmarksOutliveTheReader() {
        val file = Samples.dly(File(dir, "plain.dly"))
        val first = open(Delegate(file))
        var reader = first.get()
        assertEquals(View.GONE, tab(reader, 0).view.visibility) // no toc.json: no TOC tab
        // The bookmarks menu item stays hidden while there are no bookmarks.
        assertFalse(menuItem(reader, R.id.mybookmark).isVisible)

        // Adding a bookmark shows the badge, relabels the button to remove, and reveals the menu
        // item.
        click(reader, R.id.btn_bookmark)
        assertEquals(View.VISIBLE, reader.findViewById<ImageView>(R.id.badge).visibility)
        assertEquals(reader.getString(R.string.READER_REMOVE_BOOKMARK), reader.findViewById<android.widget.Button>(R.id.btn_bookmark).text)
        assertTrue(menuItem(reader, R.id.mybookmark).isVisible)
        shadowOf(reader).clickMenuItem(R.id.mybookmark)
        // The menu item opens the split view with BOOKMARK in the "filter" extra.
        assertEquals(SplitViewType.BOOKMARK, started(reader, SplitViewActivity::class.java).getSerializableExtra("filter"))

        // The first reader is destroyed before the same file is reopened, so the badge below shows
        // the bookmark was stored beyond that reader.
        first.pause().stop().destroy()
        reader = open(Delegate(file)).get()
        assertEquals(View.VISIBLE, reader.findViewById<ImageView>(R.id.badge).visibility)

        click(reader, R.id.btn_bookmark)
        // Toggling again removes the bookmark; the badge becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, reader.findViewById<ImageView>(R.id.badge).visibility)
        assertEquals(reader.getString(R.string.READER_BOOKMARK), reader.findViewById<android.widget.Button>(R.id.btn_bookmark).text)
        assertFalse(menuItem(reader, R.id.mybookmark).isVisible)
    }
}
