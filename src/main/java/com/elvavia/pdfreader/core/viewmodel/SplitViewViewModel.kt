/*
 * Supplies a thumbnail grid with its item count and per-item data under a filter that selects
 * bookmarks, bonuses or, for any other type, every page. Assigning filter pushes the value into a
 * LiveData that the UI observes through type(). indexForFilterType reads that LiveData to turn a
 * grid position into a document page index. thumb then adjusts that page index for reading
 * direction and flags whether the page has a bookmark.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.graphics.Bitmap
import android.util.Size

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.ascBookmarkSort
import com.elvavia.pdfreader.core.model.reader.ReaderModel
import com.elvavia.pdfreader.core.model.reader.Thumb
import com.elvavia.pdfreader.core.viewmodel.extension.Render
import com.elvavia.pdfreader.ui.SplitViewType

import io.reactivex.Single

import java.util.UUID

import kotlin.properties.Delegates

class SplitViewViewModel(val model: ReaderModel, var filterDefault: SplitViewType = SplitViewType.ALL): ViewModel() {

    /**
     * Each assignment copies the new value into filterLiveData, which is created on first use.
     */
    var filter: SplitViewType by Delegates.observable(filterDefault) { _, _, newValue ->
        filterLiveData.value = newValue
    }
    private val filterLiveData by lazy {
        MutableLiveData<SplitViewType>().apply { value = filter }
    }

    /**
     * With no document loaded, the count is 0 for every type.
     */
    fun collectionSize(type: SplitViewType): Int {
        val document = model.document ?: return 0
        return when(type) {
            SplitViewType.BONUS -> model.bonuses.size
            SplitViewType.BOOKMARK -> model.bookmarksProvider?.bookmarks?.size ?: 0
            else -> document.pageCount
        }
    }

    fun goto(index: Int) {
        model.pageIndex.value = index
    }

    fun hasBonus() = model.hasBonus

    /**
     * This reads the filter from filterLiveData rather than taking it as a parameter. If there is
     * no bookmark provider, or the bookmark or bonus list is empty, index is returned unchanged.
     * Example: under BONUS, if bonus 0 has pdfIndex [12, 13], index 0 maps to page 12.
     */
    fun indexForFilterType(index: Int): Int
            = if (filterLiveData.value == SplitViewType.BOOKMARK) {
                val bookmarksProvider = model.bookmarksProvider
                if (bookmarksProvider != null) {
                    val bookmarks = bookmarksProvider.bookmarks.ascBookmarkSort()
                    if (bookmarks.isNotEmpty()) {
                        bookmarks[index].pageIndex!!
                    } else { index }
                } else { index }
            } else if (filterLiveData.value == SplitViewType.BONUS) {
                val bonuses = model.bonuses
                if (bonuses.isNotEmpty()) {
                    bonuses[index].pdfIndex.first()
                } else { index }
            } else { index }

    fun isInverted() = model.isInverted

    /**
     * The values in indexes are page indexes. filter builds a separate list first, so
     * removeBookmark is never called while the provider's own collection is being iterated.
     */
    fun removeBookmarks(indexes: Set<Int>) {
        model.bookmarksProvider?.bookmarks
            ?.filter { it.pageIndex in indexes }
            ?.forEach { bookmark -> model.bookmarksProvider?.removeBookmark(bookmark) }
    }

    /**
     * Returns null when no document is loaded.
     */
    fun renderThumb(index: Int, size: Size, invertColor: Boolean): Single<Bitmap>?
        = model.document?.let {
                Render.renderPage(index, it, size, invertColor)
            }

    /**
     * Without a document, this returns a placeholder labelled "n.c" at index 0. Otherwise the
     * label and the bookmark flag use the filtered page index, while the Thumb index is that page
     * adjusted for reading direction.
     */
    fun thumb(index: Int): Thumb {
        val fltrIdx = indexForFilterType(index)
        val document = model.document ?: return Thumb(UUID.randomUUID(), "n.c", 0, false)
        val idx = ReaderUtils.indexForReadingDirection(fltrIdx, document.pageCount, model.isInverted)
        return Thumb(
            UUID.randomUUID(),
            document.getPageLabel(fltrIdx, true),
            idx,
            model.bookmarksProvider?.bookmarks?.filter { it.pageIndex == fltrIdx }?.isNotEmpty() ?: false
        )
    }

    fun type(): LiveData<SplitViewType> = filterLiveData
}
