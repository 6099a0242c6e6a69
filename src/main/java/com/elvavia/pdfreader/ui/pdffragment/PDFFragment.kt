/*
 * Hosts a PSPDFKit PdfFragment as a child fragment inside this fragment's own layout, builds it
 * from the view model's document and forwards lifecycle calls to it. One document listener and two
 * drawable providers (a search highlighter and a watermark) are attached to whichever PdfFragment
 * is current. Replacing the document builds a new PdfFragment, copies the old one's state and
 * moves the listener and providers over. The page position travels both ways: page changes update
 * the view model and the logger's view context, onStop stores the page in the view model, and
 * resume or unhide jumps back to it after a delay. Taps on URI link annotations go to the view
 * model's handleUrlAnnotation.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.extension.definePDFViewContext
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.elvavia.pdfreader.core.viewmodel.extension.formatLabel
import com.elvavia.pdfreader.core.viewmodel.extension.loadBookMarks
import com.elvavia.pdfreader.ui.ReaderActivity
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.drawable.PdfDrawable
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.ui.search.SearchResultHighlighter
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal open class PDFFragment(val model: ReaderViewModel) : Fragment() {

    var pspdffragment: PdfFragment? = null
    var highlighter: SearchResultHighlighter? = null

    /**
     * A value of -1 means no page has been recorded; it is set by onStop and setPageIndex and only
     * checked as a flag by scheduleRestorePage.
     */
    private var savedPageIndex: Int = -1
    internal var runner: Runnable? = null

    /**
     * Gates bookmark loading and menu invalidation in onDocumentLoaded, and onDestroy sets it back
     * to true.
     */
    var firstLoad = true

    @Synchronized
    private fun createPdfFragment(): PdfFragment {
        // Falls back to Uri.EMPTY when the view model holds no document, so onCreate always ends
        // up with a PdfFragment.
        return model.readerModel.document?.let {
            PdfFragment.newInstance(it, pdfConfiguration())
        } ?: PdfFragment.newInstance(Uri.EMPTY, pdfConfiguration())
    }

    private fun scheduleRestorePage() {

        val pdf = pspdffragment
        val document = pdf?.document
        // Nothing to restore until the current PdfFragment has a document.
        if (pdf == null || document == null) return

        // Ne pas restaurer si aucune page n’a été sauvegardée
        if (savedPageIndex < 0) return

        // The target page is read from the view model's pageIndex, which onStop writes, not from
        // savedPageIndex; the 300 ms delay puts the jump after the current lifecycle callback has
        // returned.
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            model.readerModel.pageIndex.value?.let {
                pspdffragment?.setPageIndex(it, false)
            }
        }
    }

    @Synchronized
    fun changeConfiguration() {
        // Rebuilds the PdfFragment around the same document so pdfConfiguration() is applied
        // again; it does nothing while no document is loaded.
        pspdffragment?.document?.let {
            replaceDocument(it)
        }
    }

    private fun attachPdfFragment() {
        val fragment = pspdffragment ?: return
        val tx = childFragmentManager.beginTransaction()
            .replace(R.id.pdf_container, fragment)
            .disallowAddToBackStack()
        // commitNow runs synchronously, so the PdfFragment is in R.id.pdf_container before the
        // caller's next steps touch it.
        tx.commitNow()
    }

    private fun detachPdfFragment() {
        // The remove transaction is skipped when the fragment is not added.
        pspdffragment?.takeIf { it.isAdded }?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commitNow()
        }
        // The reference is always cleared, so callers must assign pspdffragment again before
        // attachPdfFragment.
        pspdffragment = null
    }

    // region Life cycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout must contain R.id.pdf_container, where attachPdfFragment places the
        // PdfFragment.
        return inflater.inflate(R.layout.pdfreader_fragment_pdf, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)

        // Removing before adding keeps the listener registered only once.
        pspdffragment = createPdfFragment().apply {
            removeDocumentListener(documentListener)
            addDocumentListener(documentListener)
            setOnPreparePopupToolbarListener(null)
        }

        updateHighlighter()
        attachPdfFragment()

        // When the view model already had an open document, it is passed straight to the
        // PdfFragment's onDocumentLoaded.
        pspdffragment?.document?.let {
            pspdffragment?.onDocumentLoaded(it)
        }

        updateWatermark()
    }

    @Synchronized
    override fun onDestroy() {
        // Resetting this flag means the next instance loads bookmarks again on its first document
        // load.
        firstLoad = true
        arguments?.clear()

        pspdffragment?.setOnDocumentLongPressListener(null)
        pspdffragment?.removeDocumentListener(documentListener)

        // Unregisters the providers added by updateWatermark and updateHighlighter before the
        // PdfFragment is detached.
        pspdffragment?.removeDrawableProvider(drawableProvider)
        highlighter?.let { pspdffragment?.removeDrawableProvider(it) }

        detachPdfFragment()

        pspdffragment?.onDestroy()

        pspdffragment = null
        highlighter = null

        super.onDestroy()
    }

    @Synchronized
    override fun onStop() {

        pspdffragment?.let { page->
            savedPageIndex = page.pageIndex
            // The page is stored both locally and in the view model, and scheduleRestorePage reads
            // the view model copy.
            model.readerModel.pageIndex.value = page.pageIndex
            page.onStop()
        }

        super.onStop()
    }

    @Synchronized
    override fun onStart() {
        super.onStart()
        pspdffragment?.onStart()
    }

    @Synchronized
    override fun onResume() {
        super.onResume()
        pspdffragment?.onResume()

        // Only a visible fragment restores here; a hidden one restores when onHiddenChanged shows
        // it.
        if (isVisible) scheduleRestorePage()
    }

    @Synchronized
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pspdffragment?.onHiddenChanged(hidden)
        // On becoming visible it restores the page and sends a "change_page" analytics event with
        // an empty Bundle.
        if (!hidden) {
            scheduleRestorePage()
            (this.activity as? ReaderActivity)?.readerPdfAnalytics?.get()?.onEvent("change_page", Bundle())
        }
    }

    // endregion

    // region PDF Management
    @Synchronized
    fun setPageIndex(pageIndex: Int, animated: Boolean) {

        // The page is recorded even without a PdfFragment, which also lets the guard in
        // scheduleRestorePage pass.
        savedPageIndex = pageIndex

        pspdffragment?.let {
            // The call is skipped when the view is already on that page.
            if (pageIndex != it.pageIndex) {
                it.setPageIndex(pageIndex, animated)
            }
        }
    }

    /**
     * Swaps in a new PdfFragment for the given document: it copies the old fragment's state, moves
     * the listener and providers, then restores the page from model.currentPageIndex.
     */
    private fun replaceDocument(document: PdfDocument) {

        pspdffragment?.let { fragment ->
            fragment.removeDocumentListener(documentListener)
            // This requires updateHighlighter to have run so that highlighter is set.
            fragment.removeDrawableProvider(highlighter!!)
            fragment.removeDrawableProvider(drawableProvider)

            val newFragment = PdfFragment.newInstance(document, pdfConfiguration())
            newFragment.state = fragment.state
            newFragment.setOnPreparePopupToolbarListener(null)
            newFragment.removeDocumentListener(documentListener)
            newFragment.addDocumentListener(documentListener)

            detachPdfFragment()
            pspdffragment = null

            pspdffragment = newFragment
            attachPdfFragment()

            // model.currentPageIndex is kept current by onPageChanged.
            setPageIndex(model.currentPageIndex, false)
            updateHighlighter()

            updateWatermark()
        }
    }


    private val drawableProvider = object : PdfDrawableProvider() {
        override fun getDrawablesForPage(context: Context, document: PdfDocument, pageIndex: Int): List<PdfDrawable?> {
            // No watermark is drawn unless the model enables identifier display.
            if (!model.readerModel.isIdentifierDisplayed) return emptyList<PdfDrawable>()

            // The watermark content is the barcode from a DlyPdfDataProvider; any other provider,
            // or a missing barcode, yields no drawable.
            val dataProvider = document.documentSource.dataProvider as? DlyPdfDataProvider

            // Watermark only on the second page, the middle page and the last page
            return if (pageIndex == 1 || pageIndex == floor(document.pageCount / 2f).toInt() || pageIndex == lastPage())
                // For a 10-page document, indexes 1, floor(10/2)=5 and lastPage()=9 get the
                // watermark; for a one-page document, floor(0.5)=0 and lastPage()=0, so index 0
                // matches.
                dataProvider?.dlyData?.barcode?.let { listOf(WatermarkDrawable(it)) } ?: emptyList()
            else emptyList()
        }
    }

    private fun updateHighlighter() {
        this.activity?.let {
            // Each call creates a fresh highlighter and needs an attached activity; without one,
            // the field keeps its previous value.
            highlighter = SearchResultHighlighter(it)

            pspdffragment?.removeDrawableProvider(highlighter!!)
            pspdffragment?.addDrawableProvider(highlighter!!)
        }
    }

    private fun updateWatermark() {
        pspdffragment?.removeDrawableProvider(drawableProvider)
        pspdffragment?.addDrawableProvider(drawableProvider)
    }

    /**
     * Returns the visible page indexes, or an empty list when there is no PdfFragment.
     */
    internal fun currentPage(): List<Int> = pspdffragment?.visiblePages ?: emptyList()

    /**
     * Returns 0 when there is no PdfFragment, the same as for a one-page document.
     */
    internal fun lastPage() = pspdffragment?.let { it.pageCount - 1 } ?: 0

    // endregion

    // region Struct
    private val documentListener = object : DocumentListener {

        override fun onDocumentLoaded(document: PdfDocument) {

            if (firstLoad) {
                model.loadBookMarks()
                activity?.invalidateOptionsMenu()
            }

            pspdffragment?.let { pdf ->
                if (model.readerModel.isInverted && pdf.pageIndex == 0) {
                    setPageIndex(lastPage(), false)
                }

                defineViewContext(pdf.pageIndex)
            }
        }

        @Synchronized
        override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
            // This keeps model.currentPageIndex in step, which replaceDocument relies on.
            model.currentPageIndex = pageIndex
            defineViewContext(pageIndex)
        }

        override fun onDocumentLoadFailed(exception: Throwable) {
            Logger.log(Log.ERROR, "Document load : ${exception.localizedMessage}")
        }

        override fun onPageClick(document: PdfDocument, pageIndex: Int, event: MotionEvent?, pagePosition: PointF?, clickedAnnotation: Annotation?): Boolean {
            // Taps outside annotations keep the default handling.
            if (clickedAnnotation == null)  return super.onPageClick( document, pageIndex, event, pagePosition, clickedAnnotation)

            // Only link annotations with a URI action are routed; anything else gets the default
            // handling.
            val url = getLink(clickedAnnotation) ?: return super.onPageClick( document, pageIndex, event, pagePosition, clickedAnnotation)
            // The handler receives the URI and the annotation's page index as a string, and its
            // Boolean is returned; the default handling is used when no handler is set.
            return model.handleUrlAnnotation?.invoke(Pair(url, clickedAnnotation.pageIndex.toString())) ?:
            super.onPageClick( document, pageIndex, event, pagePosition, clickedAnnotation)
        }
    }
    // endregion

    // informe le Logger que la vue courante a changer
    private fun defineViewContext(pageIndex: Int) {
        // The label comes from formatLabel for a one-page set, and the zoom falls back to 1f
        // without a PdfFragment.
        val label = model.formatLabel(setOf(pageIndex))
        Logger.definePDFViewContext(label, pspdffragment?.getZoomScale(pageIndex) ?: 1f)
    }

    @Synchronized
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Forwards the new configuration, then rebuilds the PdfFragment, which restores the page
        // from model.currentPageIndex.
        pspdffragment?.onConfigurationChanged(newConfig)
        super.onConfigurationChanged(newConfig)
        changeConfiguration()

        (this.activity as? ReaderActivity)?.readerPdfAnalytics?.get()?.onEvent("change_page", Bundle())
    }
}
