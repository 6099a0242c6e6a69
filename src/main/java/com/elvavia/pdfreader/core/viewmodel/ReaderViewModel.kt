/*
 * Opens the document behind a URI and holds the reader's shared state for it. The init block
 * builds a PDF provider and an XML provider over one DLYDataProvider. It opens the document
 * through the PDF provider when that provider's dly data is open, and straight from the URI
 * otherwise. It then fills readerModel and remaps every XML entity's page indexes for reading
 * direction. Page moves flow through currentPageIndex into readerModel.pageIndex, which callers
 * observe via pageIndex(). destroy() detaches the bookmark listener and releases the providers and
 * the document.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.TocType
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.elvavia.pdfreader.core.model.reader.ReaderModel
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import com.elvavia.pdfreader.core.viewmodel.extension.saveBookMarks
import com.elvavia.pdfreader.core.viewmodel.extension.synchronizeBookMark
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PdfDocumentLoader
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

class ReaderViewModel(val fileUri: Uri) : ViewModel() {

    lateinit var readerModel: ReaderModel

    internal var xmlProvider: DlyXmlDataProvider? = null
    internal var state: ReaderState? = null
    internal var handleBookmarkUri: Uri? = null

    // Mirrors the page index into the model once the model exists.
    private val currentPageIndexDelegate =
        Delegates.observable(0) { _: KProperty<*>, _: Int, new: Int ->
            if (this::readerModel.isInitialized) {
                // Before init assigns readerModel, a change is only stored and not forwarded; the
                // model's LiveData also starts at 0, so the two agree until the first move.
                readerModel.pageIndex.value = new
            }
        }

    var currentPageIndex: Int by currentPageIndexDelegate

    var handleUrlAnnotation: ((Pair<String, String>) -> Boolean)? = { false }

    /**
     * Held as a single instance so destroy() can remove the same listener object that was
     * registered.
     */
    internal val bookmarkListener = BookmarkProvider.BookmarkListener { bookmarks ->
        onBookmarksChanged(this, bookmarks)
    }

    internal var alldocumentsbookmark = arrayListOf<Bookmark>()

    /**
     * When this is null, init skips all setup, readerModel stays uninitialized and xmlProvider
     * stays null.
     */
    internal var context: Context? = JNICore.getGlobalContext() as Context?

    init {
        context?.let { context ->
            val (pdfDataProvider, xmlDataProvider) = createProviders(fileUri)

            // Any Throwable while opening leaves document null; the model is still built, with a
            // null bookmarks provider, and page-count based methods then return 0.
            val document = try {
                if (pdfDataProvider.dlyData.isOpen) {
                    PdfDocumentLoader.openDocument(
                        context,
                        DocumentSource(pdfDataProvider, pdfDataProvider.password)
                    )
                } else {
                    PdfDocumentLoader.openDocument(context, fileUri)
                }
            } catch (t: Throwable) {
                null
            }

            // Uses the same isOpen test that chose how the document was opened, so the logged type
            // matches the load path.
            val fileType = if (pdfDataProvider.dlyData.isOpen) PDFReaderLogger.FileType.DLY
            else PDFReaderLogger.FileType.PDF

            PDFReaderLogger.dlyDocDataID = pdfDataProvider.uid
            xmlProvider = xmlDataProvider
            readerModel = ReaderModel(
                uuid = UUID.randomUUID(),
                document,
                documentURI = null,
                bookmarksProvider = document?.bookmarkProvider,
                isInverted = pdfDataProvider.dlyData.isRightToLeft,
                pageIndex = MutableLiveData(0),
                hasXML = xmlDataProvider.checkHasXmlV3Content(),
                isRotationEnabled = true,
                hasToc = xmlDataProvider.hasToc,
                hasBonus = xmlDataProvider.bonuses.isNotEmpty(),
                fileType,
                bonuses = xmlDataProvider.bonuses
            )
        }
        // Must run after readerModel is set, because uniformizedIndex reads the document's page
        // count; with no document every entity page becomes 0.
        uniformizedIndexForAllArticles()
    }

    private fun onBookmarksChanged(viewModel: ReaderViewModel, bookmarks: List<Bookmark>) {
        viewModel.synchronizeBookMark()
        viewModel.saveBookMarks()
    }

    /**
     * Listeners come off both providers first; at construction bookmarksProvider is the document's
     * own provider, so the second removal covers a provider swapped in later.
     */
    fun destroy() {
        readerModel.apply {
            document?.bookmarkProvider?.removeBookmarkListener(bookmarkListener)
            bookmarksProvider?.removeBookmarkListener(bookmarkListener)
        }

        alldocumentsbookmark.clear()
        handleBookmarkUri = null
        handleUrlAnnotation = null
        (readerModel.document?.getDocumentSource()?.getDataProvider())?.let { dataProvider ->
            (dataProvider as DlyPdfDataProvider).dlyData.close()
            dataProvider.release()
        }
        // Bookmarks are cleared while the document is still reachable, before the references below
        // are dropped.
        readerModel.document?.getBookmarkProvider()?.getBookmarks()?.clear()

        readerModel.apply {
            this.document = null
            this.bookmarksProvider = null
            this.thumbs = null
        }

        xmlProvider?.release()
        xmlProvider = null

        state = null

        context = null
    }

    fun displayIdentifier(enable: Boolean) {
        readerModel.isIdentifierDisplayed = enable
    }

    fun pageIndex(): LiveData<Int> {
        return readerModel.pageIndex
    }

    /**
     * JSON wins when the model has a TOC; otherwise PAGE needs dly tocPage above 1, so a tocPage
     * of 1 gives NONE, as does a document without a data provider.
     */
    fun tocType(): TocType {
        if (readerModel.hasToc == true) return TocType.JSON

        readerModel.document
            ?.getDocumentSource()
            ?.getDataProvider()?.let { dataProvider ->
                if ((dataProvider as DlyPdfDataProvider).dlyData.tocPage > 1) return TocType.PAGE
            }

        return TocType.NONE
    }

    fun uniformizedCurrentIndex() = uniformizedIndex(currentPageIndex)

    /**
     * Delegates to ReaderUtils with the page count and the model's isInverted flag; returns 0 when
     * no document is loaded.
     */
    fun uniformizedIndex(index: Int): Int {
        val count = readerModel.document?.pageCount ?: return 0

        return ReaderUtils.indexForReadingDirection(index, count, readerModel.isInverted)
    }

    fun uniformizedIndexForAllArticles() {
        xmlProvider?.let {
            it.entities?.forEach {
                // Replaces each entity's page list with its direction-adjusted indexes in place.
                it.pageIndex = it.pageIndex.map { uniformizedIndex(it) }
            }
        }
    }

    /**
     * Page indexes and labels line up position by position in set iteration order; with no
     * document, page 3 gets the label "3".
     */
    internal fun updateState(pageIndexes: Set<Int>, mode: ModeType, entity: Entity?) {
        val pageLabels = pageIndexes.map {
            readerModel.document?.getPageLabel(it, true) ?: it.toString()
        }
        state = ReaderState(pageIndexes.toList(), pageLabels, mode, entity)
    }

    /**
     * Both providers wrap the same DLYDataProvider, which holds the URI only through a
     * WeakReference.
     */
    private fun createProviders(fileUri: Uri): Pair<DlyPdfDataProvider, DlyXmlDataProvider> {
        val dlyDataProvider = DLYDataProvider(WeakReference(fileUri))
        return Pair(DlyPdfDataProvider(dlyDataProvider), DlyXmlDataProvider(dlyDataProvider))
    }
}
