// Stand-in for the PSPDFKit SDK (not served): PDF view fragment, called members only. It shows the
// current page as one image rendered by the document stand-in (PDFBox), with the drawables of its
// providers painted over it; a tap is a page click, a horizontal fling turns the page.
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PdfFragment extends Fragment {

    /** Told before a popup toolbar shows (the stand-in shows none). */
    public interface OnPreparePopupToolbarListener {}

    /** Told of a long press on the document (the stand-in reports none). */
    public interface OnDocumentLongPressListener {}

    private static final String PAGE_INDEX = "pageIndex";

    private PdfDocument document;
    private Uri documentUri;
    private final PdfConfiguration configuration;
    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final List<PdfDrawableProvider> drawableProviders = new CopyOnWriteArrayList<>();
    private final Runnable repaint = this::showPage;
    private int pageIndex;
    private boolean loadAnnounced;
    private ImageView pageView;

    protected PdfFragment(@Nullable PdfDocument document, @Nullable Uri uri, @NonNull PdfConfiguration configuration) {
        this.document = document;
        this.documentUri = uri;
        this.configuration = configuration;
    }

    @NonNull
    public static PdfFragment newInstance(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        return new PdfFragment(document, null, configuration);
    }

    /** The document is opened from the URI when the fragment is created; Uri.EMPTY gives none. */
    @NonNull
    public static PdfFragment newInstance(@NonNull Uri documentUri, @NonNull PdfConfiguration configuration) {
        return new PdfFragment(null, documentUri, configuration);
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    /** The one page on screen (none without a document). */
    @NonNull
    public List<Integer> getVisiblePages() {
        return document == null ? Collections.emptyList() : Collections.singletonList(pageIndex);
    }

    /**
     * Always 1 in this stub, which has no zoom; the SDK returns the current zoom scale of the
     * given page.
     */
    public float getZoomScale(int pageIndex) {
        return 1f;
    }

    /** Shows the page and tells the listeners; an index outside the document is ignored. */
    public void setPageIndex(int pageIndex, boolean animated) {
        // The animated flag is ignored here and the page is swapped at once; the SDK animates the
        // change when it is true.
        if (document == null || pageIndex < 0 || pageIndex >= document.getPageCount() || pageIndex == this.pageIndex) return;
        this.pageIndex = pageIndex;
        showPage();
        for (DocumentListener listener : documentListeners) listener.onPageChanged(document, pageIndex);
        PSPDFKit.sendAnalyticsEvent("change_page", new Bundle());
    }

    @NonNull
    public Bundle getState() {
        Bundle state = new Bundle();
        state.putInt(PAGE_INDEX, pageIndex);
        return state;
    }

    public void setState(@NonNull Bundle state) {
        pageIndex = state.getInt(PAGE_INDEX, pageIndex);
    }

    public void addDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.add(listener);
    }

    public void removeDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    public void addDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.add(provider);
        provider.registerDrawableProviderObserver(repaint);
        showPage();
    }

    public void removeDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
        provider.unregisterDrawableProviderObserver(repaint);
        showPage();
    }

    /**
     * The listener is dropped in this stub; the SDK keeps it and calls it before its popup toolbar
     * appears.
     */
    public void setOnPreparePopupToolbarListener(@Nullable OnPreparePopupToolbarListener listener) {}

    /**
     * The listener is dropped in this stub; the SDK keeps it and reports long presses to it.
     */
    public void setOnDocumentLongPressListener(@Nullable OnDocumentLongPressListener listener) {}

    /** Tells the listeners, then the analytics clients, that the document is loaded. */
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        loadAnnounced = true;
        for (DocumentListener listener : documentListeners) listener.onDocumentLoaded(document);
        PSPDFKit.sendAnalyticsEvent("load_document", new Bundle());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (document == null && documentUri != null && !Uri.EMPTY.equals(documentUri)) {
            try {
                // This stub opens the file synchronously on the calling thread; the SDK loads the
                // document in the background and reports the result through the document
                // listeners.
                document = PdfDocumentLoader.openDocument(requireContext(), documentUri);
            } catch (Exception e) {
                for (DocumentListener listener : documentListeners) listener.onDocumentLoadFailed(e);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        pageView = new ImageView(inflater.getContext());
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GestureDetector detector = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                pageClick(e);
                return true;
            }

            @Override
            public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                setPageIndex(pageIndex + (velocityX < 0 ? 1 : -1), true);
                return true;
            }
        });
        root.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        // The page is drawn again at the view's width once it is known or changes.
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft) v.post(this::showPage);
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showPage();
        if (document != null && !loadAnnounced) onDocumentLoaded(document);
    }

    @Override
    public void onDestroyView() {
        pageView = null;
        super.onDestroyView();
    }

    private void pageClick(MotionEvent event) {
        if (document == null || pageView == null || pageView.getWidth() == 0) return;
        android.util.SizeF size = document.getPageSize(pageIndex);
        // The page fills the view's width or height (fit centre); the point is turned into PDF
        // points with the origin at the bottom left.
        float scale = Math.min(pageView.getWidth() / size.getWidth(), pageView.getHeight() / size.getHeight());
        float left = (pageView.getWidth() - size.getWidth() * scale) / 2f;
        float top = (pageView.getHeight() - size.getHeight() * scale) / 2f;
        PointF point = new PointF((event.getX() - left) / scale, size.getHeight() - (event.getY() - top) / scale);
        Annotation clicked = null;
        // Only link annotations are hit-tested in this stub, and the last one containing the point
        // wins; the SDK passes whichever annotation was tapped.
        for (Annotation annotation : document.getLinkAnnotations(pageIndex)) {
            RectF box = annotation.getBoundingBox();
            if (box.left <= point.x && point.x <= box.right && box.bottom <= point.y && point.y <= box.top) clicked = annotation;
        }
        for (DocumentListener listener : documentListeners) {
            if (listener.onPageClick(document, pageIndex, event, point, clicked)) return;
        }
    }

    /** Renders the current page (colours inverted when the configuration asks) with the providers' drawables. */
    private void showPage() {
        if (pageView == null || document == null || getContext() == null) return;
        int width = pageView.getWidth() > 0 ? pageView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        android.util.SizeF size = document.getPageSize(pageIndex);
        int height = Math.max(1, Math.round(width * size.getHeight() / size.getWidth()));
        Bitmap page = document.renderPageToBitmap(pageIndex, width, height);
        Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        Paint paint = new Paint();
        if (configuration.isInvertColors()) {
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                    -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
        }
        canvas.drawBitmap(page, null, new android.graphics.Rect(0, 0, width, height), paint);
        for (PdfDrawableProvider provider : drawableProviders) {
            for (PdfDrawable drawable : provider.getDrawablesForPage(getContext(), document, pageIndex)) {
                if (drawable == null) continue;
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
        }
        pageView.setImageBitmap(shown);
    }
}
