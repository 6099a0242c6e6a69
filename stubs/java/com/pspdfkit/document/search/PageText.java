// Stand-in for the PSPDFKit SDK (not served): the text of one page with the box of each character,
// read by the document stand-in (PDFBox) for TextSearch.
package com.pspdfkit.document.search;

import android.graphics.RectF;
import java.util.ArrayList;
import java.util.List;

/** Characters of a page in reading order; boxes.get(i) is the box of text.charAt(i) (empty for separators). */
public final class PageText {
    private final StringBuilder text = new StringBuilder();
    private final List<RectF> boxes = new ArrayList<>();

    public void append(String characters, RectF box) {
        for (int i = 0; i < characters.length(); i++) {
            text.append(characters.charAt(i));
            boxes.add(box);
        }
    }

    public String getText() {
        return text.toString();
    }

    /** The union of the boxes of the characters from start to end (exclusive), in PDF points. */
    public RectF boundsOf(int start, int end) {
        RectF bounds = null;
        for (int i = start; i < end; i++) {
            RectF box = boxes.get(i);
            if (box.right <= box.left) continue;
            if (bounds == null) bounds = new RectF(box);
            else bounds.set(Math.min(bounds.left, box.left), Math.max(bounds.top, box.top),
                    Math.max(bounds.right, box.right), Math.min(bounds.bottom, box.bottom));
        }
        return bounds;
    }
}
