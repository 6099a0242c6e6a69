// Stand-in for the PSPDFKit SDK (not served): text search over the document stand-in's page text
// (PDFBox), used by PdfSearchViewModular.
package com.pspdfkit.document.search;

import android.graphics.RectF;
import com.pspdfkit.document.PdfDocument;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Finds every case-insensitive match of a term, page by page, with some text around it and its box. */
public final class TextSearch {
    private static final int CONTEXT = 30;

    private TextSearch() {}

    public static List<SearchResult> search(PdfDocument document, String term) {
        List<SearchResult> results = new ArrayList<>();
        String needle = term.toLowerCase(Locale.ROOT);
        for (int page = 0; page < document.getPageCount(); page++) {
            PageText pageText = document.getPageGlyphs(page);
            String text = pageText.getText();
            String lower = text.toLowerCase(Locale.ROOT);
            for (int at = lower.indexOf(needle); at >= 0; at = lower.indexOf(needle, at + needle.length())) {
                String snippet = text.substring(Math.max(0, at - CONTEXT), Math.min(text.length(), at + needle.length() + CONTEXT));
                RectF bounds = pageText.boundsOf(at, at + needle.length());
                results.add(new SearchResult(page, new SearchResult.TextBlock(snippet.replaceAll("\\s+", " ").trim(),
                        bounds == null ? Collections.emptyList() : Collections.singletonList(bounds))));
            }
        }
        return results;
    }
}
