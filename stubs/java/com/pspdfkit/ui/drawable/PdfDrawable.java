// Stand-in for the PSPDFKit SDK (not served): page drawable, called members only.
package com.pspdfkit.ui.drawable;

import android.graphics.drawable.Drawable;

/** A drawable painted over a page; its bounds are the page image's bounds. */
public abstract class PdfDrawable extends Drawable {
}
