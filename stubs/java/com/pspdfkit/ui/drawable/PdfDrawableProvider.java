// Stand-in for the PSPDFKit SDK (not served): page drawable provider, called members only.
package com.pspdfkit.ui.drawable;

import android.content.Context;
import androidx.annotation.NonNull;
import com.pspdfkit.document.PdfDocument;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Gives the drawables painted over each page; a PdfFragment repaints when told of a change. */
public abstract class PdfDrawableProvider {
    private final List<Runnable> observers = new CopyOnWriteArrayList<>();

    @NonNull
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context,
            @NonNull PdfDocument document, int pageIndex);

    /** Tells the fragments showing this provider's drawables to paint them again. */
    public void notifyDrawablesChanged() {
        for (Runnable observer : observers) observer.run();
    }

    public void registerDrawableProviderObserver(Runnable observer) {
        observers.add(observer);
    }

    public void unregisterDrawableProviderObserver(Runnable observer) {
        observers.remove(observer);
    }
}
