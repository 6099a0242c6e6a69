/*
 * Checks how SplitViewViewModel counts thumbnail cells for each filter and maps them to pages. It
 * uses a right-to-left .dly with two bookmarks and one bonus page. A position in a filtered list
 * maps to a page index, and labels follow the reading order rather than the index.
 */
package com.elvavia.pdfreader.core

import android.net.Uri
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.elvavia.pdfreader.core.viewmodel.SplitViewViewModel
import com.elvavia.pdfreader.ui.SplitViewType
import com.pspdfkit.bookmarks.Bookmark
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplitViewViewModelTest {

    @Test
    fun filtersMapPositionsToPages() {
        val dly = Samples.dly(File(RuntimeEnvironment.getApplication().filesDir, "split.dly"), leftToRight = false,
            xml = mapOf("toc.json" to Samples.TOC))
        val model = ReaderViewModel(Uri.fromFile(dly)).readerModel
        model.bookmarksProvider!!.addBookmark(Bookmark("b2", "Page 2", 2))
        // The page-2 bookmark is added first, yet the test expects filter position 0 to give page
        // 1.
        model.bookmarksProvider!!.addBookmark(Bookmark("b1", "Page 1", 1))
        val split = SplitViewViewModel(model)

        assertEquals(3, split.collectionSize(SplitViewType.ALL))
        assertEquals(2, split.collectionSize(SplitViewType.BOOKMARK))
        // Counts one bonus entry, b1, on pdf page 3.
        assertEquals(1, split.collectionSize(SplitViewType.BONUS))
        // Right to left: the first cell is labelled "1" and shows the last index.
        assertEquals("1", split.thumb(0).label)
        assertEquals(2, split.thumb(0).pageIndex)

        split.filter = SplitViewType.BOOKMARK
        assertEquals(1, split.indexForFilterType(0))
        assertTrue(split.thumb(0).hasBookmark)
        split.filter = SplitViewType.BONUS
        // The bonus on pdf page 3 gives index 2. Page 2 is also bookmarked, so its thumbnail shows
        // a bookmark.
        assertEquals(2, split.indexForFilterType(0))
        assertTrue(split.thumb(0).hasBookmark)
    }
}
