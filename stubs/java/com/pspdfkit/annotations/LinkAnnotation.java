// Stand-in for the PSPDFKit SDK (not served): link annotation, called members only.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.actions.Action;

/** A link area on a page with the action it runs. */
public class LinkAnnotation extends Annotation {
    private final Action action;

    public LinkAnnotation(int pageIndex, RectF boundingBox, @Nullable Action action) {
        super(pageIndex, boundingBox);
        this.action = action;
    }

    @Nullable
    public Action getAction() {
        return action;
    }
}
