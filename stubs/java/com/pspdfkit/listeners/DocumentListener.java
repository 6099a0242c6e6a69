// Stand-in for the PSPDFKit SDK (not served): document listener, called members only.
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;

/** Events of a PdfFragment's document; every method does nothing unless overridden. */
public interface DocumentListener {
    default void onDocumentLoaded(@NonNull PdfDocument document) {}

    default void onDocumentLoadFailed(@NonNull Throwable exception) {}

    default void onPageChanged(@NonNull PdfDocument document, int pageIndex) {}

    /** @return true when the click was handled. */
    default boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
            @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        return false;
    }
}
