/*
 * Keeps a reader's bookmarks in a comma-separated file and in sync with the open document's
 * bookmark provider, and formats page labels. saveBookMarks writes the shared alldocumentsbookmark
 * list out. loadBookMarks reads it back through readBookMarksCsv and createBookMark, which fill
 * that list and the provider. synchronizeBookMark reconciles the list with the provider and
 * deletes or exports thumbnails to match. bookMarkUri decides where the file lives: under
 * handleBookmarkUri when that is set, otherwise in the app's files directory.
 */
package com.elvavia.pdfreader.core.viewmodel.extension

import android.net.Uri
import android.util.Log
import android.util.Size
import androidx.core.net.toFile
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.BookMarkFile
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.pspdfkit.bookmarks.Bookmark
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

fun ReaderViewModel.saveBookMarks() {
    val handleBookmarkUri = bookMarkUri()
    val f2delete = handleBookmarkUri.toFile()
    // The existing file at the target path is renamed aside before a new FileWriter opens the same
    // path.
    f2delete.renameTo(File(handleBookmarkUri.path + "file2Delete"))
    f2delete.delete()

    val file = bookMarkUri().toFile()

    val fileWriter = FileWriter(file)
    try {
        // Strips a leading run of hyphen-joined alphanumeric groups ending in '|', so "ab-12|rest"
        // is written as "rest".
        val regex = "^([0-9a-zA-Z]+-)+[0-9a-zA-Z]+\\|"
        // Each row is "uuid,name,pageIndex". A name that contains a comma splits into extra
        // tokens when the file is read back; createBookMark joins them again.
        alldocumentsbookmark.forEach{
            fileWriter.append(it.uuid.replace(regex.toRegex(),""))
            fileWriter.append(',')

            fileWriter.append(it.name)
            fileWriter.append(',')

            fileWriter.append(it.pageIndex.toString())
            fileWriter.append('\n')
        }
    }
    catch (e: IOException) { Logger.log(Log.ERROR,"Writing CSV error!") }
    finally {
        try {
            // Flushing and closing run in finally so buffered rows reach disk even after a write
            // error.
            fileWriter.flush()
            fileWriter.close()
        } catch (e: IOException) { Logger.log(Log.ERROR,"Flushing/closing error!") }

    }
}

fun ReaderViewModel.loadBookMarks() {
    val localUri = File("${context!!.filesDir.path}/${BookMarkFile.BOOKMARK_CVS_FILE.value}")
    // Get the handle uri
    val handleUri = bookMarkUri().toFile()

    // A file left in the files directory is moved to the handle location; when handleBookmarkUri
    // is null both paths are the same file.
    if(localUri.exists())
        localUri.renameTo(handleUri)

    readerModel.document?.run{
        runBlocking {
            // The listener is detached while the provider is cleared and refilled, so those
            // changes do not reach bookmarkListener; it is attached again afterwards.
            bookmarkProvider.removeBookmarkListener (this@loadBookMarks.bookmarkListener)

            bookmarkProvider.bookmarks.clear()
            // Inside runBlocking this delay holds the calling thread for 200 ms before the file is
            // read.
            delay(200)
            if(handleUri.exists()) this@loadBookMarks.readBookMarksCsv(handleUri)

            bookmarkProvider.addBookmarkListener (this@loadBookMarks.bookmarkListener)
        }
    }
}

private fun ReaderViewModel.readBookMarksCsv(file: File) {
    var line: String? = ""
    //Create the file reader
    val fileReader = BufferedReader(FileReader(file))
    try {
        //Read the file line by line
        line = fileReader.readLine()

        while (line != null) {
            //Get all tokens available in line
            val tokens = line.split(",")

            // Only IOException is caught here; anything createBookMark throws propagates, though
            // the reader is still closed in finally.
            createBookMark(tokens)

            line = fileReader.readLine()
        }

    }
    catch (e: IOException) { Logger.log(Log.ERROR,"Reading CSV Error!") }
    finally {
        try {
            fileReader.close()
        } catch (e: IOException) { Logger.log(Log.ERROR,"Closing fileReader Error!") }
    }
}


fun ReaderViewModel.createBookMark(bookMarks: List<String>) {
    if(bookMarks.isEmpty()) return
    // First token is the uuid, the last is the page index, and everything between is rejoined as
    // the name: ["id","A","B","3"] gives name "A,B" on page 3.
    val bookMark = Bookmark(bookMarks[0],bookMarks.subList(1, bookMarks.size - 1).joinToString(","),bookMarks.last().toInt())
    // Duplicates across repeated loads are skipped using the Bookmark's own equality.
    if(!alldocumentsbookmark.contains(bookMark))
        alldocumentsbookmark.add(bookMark)

    // A bookmark goes to the current provider only when its uuid contains the open document's uid;
    // others stay only in the shared list.
    if(readerModel.document?.run{ bookMark.uuid.contains(uid) } == true)
        readerModel.bookmarksProvider?.addBookmark(bookMark)
}

fun ReaderViewModel.bookMarkUri(): Uri {
    val bookMarkFilePath = File("${context!!.filesDir.path}/${BookMarkFile.BOOKMARK_CVS_FILE.value}")

    // Get the handle uri
    return handleBookmarkUri?.run{
        Uri.fromFile(File("$path/${BookMarkFile.BOOKMARK_CVS_FILE.value}"))
    } ?: Uri.fromFile(bookMarkFilePath)
}

/**
 * Returns an empty list when no document is open.
 */
fun ReaderViewModel.getBookmarksSorted(): List<Bookmark> =
    readerModel.document?.bookmarkProvider?.bookmarks?.sortedBy { it.pageIndex } ?: ArrayList()

fun ReaderViewModel.addBookmark(index: Int) {
    val bookmarkName = "${context!!.resources.getString(R.string.READER_PAGE)} $index"
    val bookmark = Bookmark(
        "${readerModel.document?.uid}_$index",
        bookmarkName,
        index
    )
    // At most one bookmark per page is added through this path; the uuid "<uid>_<index>" is built
    // even when the page is already marked.
    if (hasBookMark(index)) return
    readerModel.document?.bookmarkProvider?.addBookmark(bookmark)
}

fun ReaderViewModel.hasBookMark(atIndex: Int): Boolean =
    readerModel.document?.bookmarkProvider?.bookmarks?.any { it.pageIndex == atIndex } ?: false

fun ReaderViewModel.pageLabelForPage(atIndex: Int): String{
    val document = readerModel.document ?: return ""
    return formatLabelSimplePage(
        ReaderUtils.indexForReadingDirection(atIndex,
            document.pageCount, readerModel.isInverted)
    )
}

/**
 * - For simple page means without context
 * - Returns an empty string if document not set
 */
fun ReaderViewModel.formatLabelSimplePage(pageIndex: Int) =
    readerModel.document?.getPageLabel(pageIndex, true) ?: ""


/**
 * @return an empty string if document not set
 */
fun ReaderViewModel.formatLabel(pageIndexes: Set<Int>): String {
    val document = readerModel.document ?: return ""
    val resources = context!!.resources
    val isInverted = readerModel.isInverted

    // Descending order when inverted keeps the labels in reading order, e.g. {2, 5} lists page 5
    // first.
    val pageLabels = (if (isInverted) pageIndexes.sortedDescending() else pageIndexes.sorted())
        .map { pageIndex -> formatLabelSimplePage(
        ReaderUtils.indexForReadingDirection(pageIndex, document.pageCount, isInverted))
    }

    // More than one page uses the plural string joined with " - "; the single case expects a
    // non-empty set because first() throws on empty.
    return if (pageLabels.size > 1) {
        resources.getString(R.string.READER_PAGES) + " " + pageLabels.joinToString(" - ")
    } else {
        resources.getString(R.string.READER_PAGE) + " " + pageLabels.first()
    }
}

/**
 * Remove book marks for each on input page index
 */
fun ReaderViewModel.removeBookmarks(indexes: Set<Int>) {
    for (index in indexes) {
        val bookmarksProvider = readerModel.bookmarksProvider ?: continue
        val bookmarks = bookmarksProvider.getBookmarks() ?: continue
        // Only the first bookmark found on each page is removed per call.
        val bookmark = bookmarks.firstOrNull { bookmark -> bookmark.pageIndex == index } ?: continue
        val provider = readerModel.bookmarksProvider ?: continue
        provider.removeBookmark(bookmark)
    }
}

internal fun ReaderViewModel.synchronizeBookMark() {
    val documentId = readerModel.document?.uid ?: return
    val all = alldocumentsbookmark.filter { it.uuid.contains(documentId) }
    val new = readerModel.bookmarksProvider?.bookmarks ?: emptyList()

    // Only one direction is handled per call: with 3 stored and 2 in the provider, the missing one
    // is dropped and its thumbnail deleted; otherwise new provider entries are appended and
    // exported.
    if( all.size > new.size) {
        val exclusions = all.minus(new)
        exclusions.forEach {
            alldocumentsbookmark.remove(it)
            deleteThumb(it)
        }
    }else{
        val adding = new.minus(all)
        adding.forEach {
            alldocumentsbookmark.add(it)
            exportThumb(it)
        }
    }
}

fun ReaderViewModel.deleteThumb(bookmark: Bookmark) {
    if(context == null ) return
    handleBookmarkUri?.let { uri ->
        val folderPath = "${uri.path}/${BookMarkFile.THUMB_FOLDER.value}"
        val thumbPath = "$folderPath/${bookmark.uuid}${BookMarkFile.THUMB_EXT.value}"
        val f2delete = File(thumbPath)
        if (f2delete.exists()) {
            // The thumbnail is renamed to a timestamped name first and only the renamed file is
            // deleted.
            val newPath = File(f2delete.absolutePath + System.currentTimeMillis())
            if (f2delete.renameTo(newPath)) newPath.delete()
        }
    }
}

fun ReaderViewModel.exportThumb(bookmark: Bookmark): Disposable? {
    val handleUri = handleBookmarkUri ?: return null
    val page = bookmark.pageIndex ?: return null
    val document = readerModel.document ?: return null
    val imageSize = document.getPageSize(page)
    // Thumbnail width of 128 scaled pixels, height keeps the page ratio
    val thumbnailsSize = (128 * context!!.resources.displayMetrics.scaledDensity).toInt()
    val thumbSize = Size(
        thumbnailsSize,
        (imageSize.height * (thumbnailsSize / imageSize.width)).toInt()
    )
    // Rendering is asynchronous; the caller owns the returned Disposable, and null means no
    // handle, page index or document.
    return Render.renderPage(page, document, thumbSize, false)
        .subscribe{ bitmap -> Render.exportThumbBitmapToFile(bitmap, handleUri, bookmark.uuid) }
}
