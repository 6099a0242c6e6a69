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
    /** The document has article (xml v3) content. */
    val hasXML: Boolean,
    val isRotationEnabled: Boolean,
    val hasToc: Boolean,
    val hasBonus: Boolean,
    val fileType: PDFReaderLogger.FileType,
    val bonuses: List<ReaderBonus>
) {
    /**
     * Every new model starts in PDF mode.
     */
    val readingMode = MutableLiveData(ModeType.PDF)

    var isIdentifierDisplayed = false

    /**
     * Null until thumbnails are assigned.
     */
    var thumbs: List<Thumb>? = null
}

/** Page changes of the model, to observe. */
fun ReaderModel.pageChangedIndex(): LiveData<Int> = pageIndex
