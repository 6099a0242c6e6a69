// Stand-in for the PSPDFKit SDK (not served): localized text view, called members only.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

/** A text view; its text comes from the app's resources like any other. */
public class LocalizedTextView extends AppCompatTextView {
    public LocalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
