// Stand-in for the PSPDFKit SDK (not served): base annotation, called members only.
package com.pspdfkit.annotations;

import android.graphics.RectF;

/** An annotation on a page: its page index and its bounds in PDF points (origin bottom left). */
public abstract class Annotation {
    private final int pageIndex;
    private final RectF boundingBox;

    protected Annotation(int pageIndex, RectF boundingBox) {
        this.pageIndex = pageIndex;
        this.boundingBox = boundingBox;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getBoundingBox() {
        return boundingBox;
    }
}
