// Stand-in for the PSPDFKit SDK (not served): search view listener with empty methods, called members only.
package com.pspdfkit.ui.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.document.search.SearchResult;

/** A PdfSearchViewModular.Listener whose methods do nothing unless overridden. */
public class SimpleSearchResultListener implements PdfSearchViewModular.Listener {
    @Override
    public void onSearchStarted(@NonNull String searchTerm) {}

    @Override
    public void onSearchCleared() {}

    @Override
    public void onSearchResultSelected(@Nullable SearchResult result) {}
}
