/*
 * Reacts to search events from the popup's search view. While a search is active it wires the
 * clear button, and when the search is cleared it removes highlights. On a picked result it closes
 * the popup, sends an analytics event, moves the fragment to the result's page and highlights the
 * result after a short wait. One instance is created per search popup and holds that popup and the
 * fragment; the popup's dismiss handling later removes it as the listener.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.os.Bundle
import android.widget.Button
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.ui.ReaderActivity
import com.pspdfkit.document.search.SearchResult
import com.pspdfkit.ui.search.PdfSearchViewModular
import com.pspdfkit.ui.search.SimpleSearchResultListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class Search(
    val fragment: PDFFragment,
    val window: PopupWindow
) : SimpleSearchResultListener() {
    override fun onSearchCleared() {
        super.onSearchCleared()
        // The clear button is unbound once nothing is left to clear; onSearchStarted binds it
        // again.
        window.contentView.findViewById<Button>(R.id.search_clear_btn)?.setOnClickListener(null)
        fragment.highlighter?.clearSearchResults()
    }

    override fun onSearchResultSelected(result: SearchResult?) {
        super.onSearchResultSelected(result)
        window.dismiss()
        result?.let {
            // label is null when no document is loaded, and the string template then records the
            // text "null" as the page.
            val label: String? = fragment.pspdffragment?.document?.getPageLabel(it.pageIndex, true)
            (fragment.activity as ReaderActivity).readerPdfAnalytics.get()?.run {
                val bundle = Bundle()
                bundle.putString("result", it.textBlock.text)
                bundle.putString("page", "$label")
                bundle.putString("action", "click_search_result")
                onEvent("GO_SEARCH_RESULT", bundle)
            }
            // The page index is set at once, before the delayed mode switch.
            fragment.model.currentPageIndex = it.pageIndex
            // The 500 ms delay on the main thread lets the popup close and the mode switch before
            // highlighting. The wait is cancelled when the fragment is destroyed; the fragment's
            // activity is cast without a check and must be a ReaderActivity.
            fragment.lifecycleScope.launch {
                delay(500)
                fragment.model.readerModel.readingMode.value = ModeType.PDF
                (fragment.activity as ReaderActivity).readerInterface.returnToRead()
                fragment.highlightResults(listOf(it))
            }
        }
    }

    override fun onSearchStarted(searchTerm: String) {
        // Rebound on every search start, replacing any earlier click handler.
        window.contentView.findViewById<Button>(R.id.search_clear_btn)?.run {
            setOnClickListener(null)
            setOnClickListener {
                this@Search.window.contentView.findViewById<PdfSearchViewModular>(R.id.searchModularView).clearSearch()
                this@Search.window.contentView.findViewById<PdfSearchViewModular>(R.id.searchModularView).setInputFieldText("", false)
            }
        }
    }

    /**
     * Does nothing when the fragment has no highlighter; only the selected result is passed.
     */
    private fun PDFFragment.highlightResults(searchResults: List<SearchResult>) =
            highlighter?.setSearchResults(searchResults)
}
