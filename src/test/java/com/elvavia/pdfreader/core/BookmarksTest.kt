/*
 * Tests the ReaderViewModel bookmark extensions against a CSV file in the folder named by
 * handleBookmarkUri. Each line reads "<uid>_<page>,<name>,<page>". Lines for other documents must
 * survive every rewrite. Adding a bookmark also writes a page thumbnail, and removing it deletes
 * both the line and the thumbnail.
 */
package com.elvavia.pdfreader.core

import android.net.Uri
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.elvavia.pdfreader.core.viewmodel.extension.addBookmark
import com.elvavia.pdfreader.core.viewmodel.extension.hasBookMark
import com.elvavia.pdfreader.core.viewmodel.extension.loadBookMarks
import com.elvavia.pdfreader.core.viewmodel.extension.removeBookmarks
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    @Test
    fun bookmarksAreSavedLoadedAndGetThumbnails() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        val model = ReaderViewModel(Uri.fromFile(File(dir, "b.pdf").apply { writeBytes(Samples.pdf(3)) }))
        val uid = model.readerModel.document!!.uid
        val handle = File(dir, "handle").apply { mkdirs() }
        val csv = File(handle, BookMarkFile.BOOKMARK_CVS_FILE.value)
        // Only the first line's key starts with this document's uid, so loading yields page 0
        // alone.
        csv.writeText("${uid}_0,Page 0,0\nother_1,Page 1,1\n")
        model.handleBookmarkUri = Uri.fromFile(handle)

        model.loadBookMarks()
        assertEquals(listOf(0), model.readerModel.bookmarksProvider!!.bookmarks.map { it.pageIndex })

        model.addBookmark(2)
        assertTrue(model.hasBookMark(2))
        val thumb = File(handle, "${BookMarkFile.THUMB_FOLDER.value}/${uid}_2${BookMarkFile.THUMB_EXT.value}")
        assertTrue(thumb.length() > 0)
        // The new line is appended after the existing ones, which stay unchanged, including the
        // other document's.
        assertEquals(listOf("${uid}_0,Page 0,0", "other_1,Page 1,1", "${uid}_2,Page 2,2"), csv.readLines())

        model.removeBookmarks(setOf(2))
        assertFalse(model.hasBookMark(2))
        assertFalse(thumb.exists())
        // Two lines remain: this document's page 0 and the other document's page 1.
        assertEquals(2, csv.readLines().size)
    }

    @Test
    fun bookmarkNameWithACommaLoads() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        val model = ReaderViewModel(Uri.fromFile(File(dir, "c.pdf").apply { writeBytes(Samples.pdf(3)) }))
        val handle = File(dir, "comma").apply { mkdirs() }
        // The name contains a comma. The assert expects it whole, "Page 1, cover", with the last
        // field as the page index.
        File(handle, BookMarkFile.BOOKMARK_CVS_FILE.value).writeText("${model.readerModel.document!!.uid}_1,Page 1, cover,1\n")
        model.handleBookmarkUri = Uri.fromFile(handle)

        model.loadBookMarks()
        assertEquals(listOf("Page 1, cover" to 1), model.readerModel.bookmarksProvider!!.bookmarks.map { it.name to it.pageIndex })
    }
}
