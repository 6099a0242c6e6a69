/*
 * Gives typed access to a search bar: cancel and clear buttons, a guideline and a PSPDFKit modular
 * search view under a ConstraintLayout root. inflate builds the tree and delegates to bind, so
 * both entry points share the same checks. bind resolves each required child by id and throws with
 * the resource name of the first one that is missing.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;
import com.pspdfkit.ui.search.PdfSearchViewModular;

public final class PdfreaderSearchViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Button searchClearButton;

  @NonNull
  public final PdfSearchViewModular searchView;

  /**
   * Only bind calls this, after all four children have been found. rootView and rootLayout are the
   * same object.
   */
  private PdfreaderSearchViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull ConstraintLayout rootLayout,
      @NonNull Guideline guideline, @NonNull Button searchClearButton,
      @NonNull PdfSearchViewModular searchView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.rootLayout = rootLayout;
    this.guideline = guideline;
    this.searchClearButton = searchClearButton;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it directly. A
   * parent passed with false only supplies layout params during inflation.
   */
  @NonNull
  public static PdfreaderSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderSearchViewBinding bind(@NonNull View rootView) {
    int id;
    // The order is cancel, guideline, clear button, then search view. The first null exits the
    // block with id set to that resource, so the message names exactly one missing view.
    missingId: {
      id = R.id.cancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The root cast sits between the cancel and guideline lookups. If the root is not a
      // ConstraintLayout, ClassCastException is thrown even when later children would also be
      // missing.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.guideline2;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.search_clear_btn;
      Button searchClearButton = ViewBindings.findChildViewById(rootView, id);
      if (searchClearButton == null) {
        break missingId;
      }

      id = R.id.searchModularView;
      PdfSearchViewModular searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new PdfreaderSearchViewBinding((ConstraintLayout) rootView, cancelButton, rootLayout,
          guideline, searchClearButton, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
