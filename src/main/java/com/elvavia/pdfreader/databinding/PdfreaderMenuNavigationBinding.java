/*
 * Gives typed access to a navigation menu: a tab layout and four tab items (article, PDF, split
 * view, table of contents) under a ConstraintLayout root. inflate builds the tree without letting
 * the inflater attach it, optionally adds it to the parent, then hands it to bind. bind resolves
 * each child id in turn and throws if any is missing. All fields are final, so the holder keeps
 * the views found at bind time.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.elvavia.pdfreader.R;

public final class PdfreaderMenuNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabItem articleTab;

  @NonNull
  public final TabItem pdfTab;

  @NonNull
  public final TabItem splitViewTab;

  @NonNull
  public final TabItem tocTab;

  @NonNull
  public final TabLayout segmentControl;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Reached only from bind once all five children are found. rootView and rootLayout are the same
   * root instance.
   */
  private PdfreaderMenuNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabItem articleTab, @NonNull TabItem pdfTab, @NonNull TabItem splitViewTab,
      @NonNull TabItem tocTab, @NonNull TabLayout segmentControl,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.articleTab = articleTab;
    this.pdfTab = pdfTab;
    this.splitViewTab = splitViewTab;
    this.tocTab = tocTab;
    this.segmentControl = segmentControl;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout params declared on the root in the layout file are not applied, and
   * the view is left unattached.
   */
  @NonNull
  public static PdfreaderMenuNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderMenuNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. Attaching, when requested, is done by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.pdfreader_menu_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderMenuNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order article, PDF, split view, table of contents, then segment control.
    // The first null leaves id at that resource, which the exception then names.
    missingId: {
      id = R.id.btnArticle;
      TabItem articleTab = ViewBindings.findChildViewById(rootView, id);
      if (articleTab == null) {
        break missingId;
      }

      id = R.id.btnPDF;
      TabItem pdfTab = ViewBindings.findChildViewById(rootView, id);
      if (pdfTab == null) {
        break missingId;
      }

      id = R.id.btnSplitView;
      TabItem splitViewTab = ViewBindings.findChildViewById(rootView, id);
      if (splitViewTab == null) {
        break missingId;
      }

      id = R.id.btnToc;
      TabItem tocTab = ViewBindings.findChildViewById(rootView, id);
      if (tocTab == null) {
        break missingId;
      }

      id = R.id.segmentControl;
      TabLayout segmentControl = ViewBindings.findChildViewById(rootView, id);
      if (segmentControl == null) {
        break missingId;
      }

      // This cast runs only after all five children are found. It fails with ClassCastException if
      // the root is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new PdfreaderMenuNavigationBinding((ConstraintLayout) rootView, articleTab, pdfTab,
          splitViewTab, tocTab, segmentControl, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
