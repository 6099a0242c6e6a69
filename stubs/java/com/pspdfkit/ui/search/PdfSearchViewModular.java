// Stand-in for the PSPDFKit SDK (not served): search view, called members only.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.document.search.TextSearch;
import java.util.List;

/**
 * An input field over a list of matches. Each change of the text (two characters or more) runs a
 * search of the document's text; tapping a match hands it to the listener.
 */
public class PdfSearchViewModular extends LinearLayout {

    /** Told when a search starts, is cleared, or a match is chosen. */
    public interface Listener {
        void onSearchStarted(@NonNull String searchTerm);

        void onSearchCleared();

        void onSearchResultSelected(@Nullable SearchResult result);
    }

    private final EditText input;
    private final LinearLayout resultList;
    private PdfDocument document;
    private Listener listener;

    public PdfSearchViewModular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("Search");
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resultList = new LinearLayout(context);
        resultList.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(resultList);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    /**
     * The configuration is ignored in this stub; the SDK reads search options from it.
     */
    public void setDocument(@NonNull PdfDocument document, @Nullable PdfConfiguration configuration) {
        this.document = document;
    }

    public void setSearchViewListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        input.requestFocus();
    }

    public void clearSearch() {
        resultList.removeAllViews();
        if (listener != null) listener.onSearchCleared();
    }

    /**
     * In this stub, setText still fires the text watcher, so a false flag runs a search and calls
     * onSearchStarted before the rows are removed; in the SDK, a false flag performs no search.
     */
    public void setInputFieldText(@NonNull String text, boolean search) {
        input.setText(text);
        if (!search) resultList.removeAllViews();
    }

    private void search(String term) {
        resultList.removeAllViews();
        String trimmed = term.trim();
        if (trimmed.length() < 2) return;
        if (listener != null) listener.onSearchStarted(trimmed);
        if (document == null) return;
        List<SearchResult> results = TextSearch.search(document, trimmed);
        for (SearchResult result : results) {
            TextView row = new TextView(getContext());
            row.setPadding(16, 16, 16, 16);
            row.setTextColor(0xFF212121);
            row.setText(document.getPageLabel(result.pageIndex, true) + ": " + result.textBlock.text);
            row.setOnClickListener(v -> {
                if (listener != null) listener.onSearchResultSelected(result);
            });
            resultList.addView(row);
        }
    }
}
