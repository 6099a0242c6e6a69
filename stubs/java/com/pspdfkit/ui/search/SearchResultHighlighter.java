// Stand-in for the PSPDFKit SDK (not served): search highlighter, called members only.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import java.util.ArrayList;
import java.util.List;

/** Paints a translucent yellow box over the areas of the given search results. */
public class SearchResultHighlighter extends PdfDrawableProvider {
    private final List<SearchResult> results = new ArrayList<>();

    /**
     * The context is ignored, and the colour is fixed in Highlight; the SDK reads the highlight
     * style from the context's theme.
     */
    public SearchResultHighlighter(@NonNull Context context) {}

    public void setSearchResults(@NonNull List<SearchResult> searchResults) {
        results.clear();
        results.addAll(searchResults);
        notifyDrawablesChanged();
    }

    public void clearSearchResults() {
        results.clear();
        notifyDrawablesChanged();
    }

    @NonNull
    @Override
    public List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context,
            @NonNull PdfDocument document, int pageIndex) {
        List<Highlight> drawables = new ArrayList<>();
        android.util.SizeF size = document.getPageSize(pageIndex);
        for (SearchResult result : results) {
            if (result.pageIndex != pageIndex) continue;
            for (RectF rect : result.textBlock.pageRects) drawables.add(new Highlight(rect, size));
        }
        return drawables;
    }

    /** One highlighted area; the rectangle is in points and is scaled to the drawable's bounds. */
    private static final class Highlight extends PdfDrawable {
        private final RectF rect;
        private final android.util.SizeF page;
        private final Paint paint = new Paint();

        Highlight(RectF rect, android.util.SizeF page) {
            this.rect = rect;
            this.page = page;
            paint.setColor(0x66FFEB3B);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            float sx = getBounds().width() / page.getWidth();
            float sy = getBounds().height() / page.getHeight();
            canvas.drawRect(rect.left * sx, (page.getHeight() - rect.top) * sy,
                    rect.right * sx, (page.getHeight() - rect.bottom) * sy, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
