package com.elvavia.pdfreader.core.model.reader

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.PdfDocument
import java.util.UUID

/**
 * What the reader screens share about the open document: the document, its bookmarks, reading
 * direction, current page, reading mode, and whether it has articles, a TOC and bonuses.
 */
class ReaderModel(
    val uuid: UUID,
    var document: PdfDocument?,
    val documentURI: String?,
    var bookmarksProvider: BookmarkProvider?,
    val isInverted: Boolean,
    val pageIndex: MutableLiveData<Int>,
    val rxe: Boolean,
    val isRotationEnabled: Boolean,
    val hasToc: Boolean,
    val hasBonuses: Boolean,
    val fileType: PDFReaderLogger.FileType,
    val bonusesList: List<ReaderBonus>
) {
    val readingMode = MutableLiveData(ModeType.PDF)

    var isIdentifierDisplayed = false

    var thumbs: List<Thumb>? = null

    /** The document has article (xml v3) content. */
    val hasXML: Boolean get() = rxe

    val hasBonus: Boolean get() = hasBonuses

    val bonuses: List<ReaderBonus> get() = bonusesList

    val identifierDisplayed: Boolean get() = isIdentifierDisplayed
}

/** Page changes of the model, to observe. */
fun ReaderModel.pageChangedIndex(): LiveData<Int> = pageIndex
