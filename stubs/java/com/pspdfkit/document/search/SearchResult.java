// Stand-in for the PSPDFKit SDK (not served): search result, called members only.
package com.pspdfkit.document.search;

import android.graphics.RectF;
import java.util.List;

/** One match of a text search: its page, the text around it and its areas on the page. */
public class SearchResult {
    public final int pageIndex;
    public final TextBlock textBlock;

    public SearchResult(int pageIndex, TextBlock textBlock) {
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
    }

    /** Text of a match and its rectangles in PDF points (origin bottom left). */
    public static class TextBlock {
        public final String text;
        public final List<RectF> pageRects;

        public TextBlock(String text, List<RectF> pageRects) {
            this.text = text;
            this.pageRects = pageRects;
        }
    }
}
