/*
 * Gives typed access to a split-view navigation bar: a tab layout with three tab items (all,
 * bonus, bookmark) under a ConstraintLayout root. inflate creates the tree and passes it to bind.
 * bind resolves each child by id, in a fixed order, and throws naming the first that is missing.
 * The same segmentControl id is used in the menu navigation layout, but each lookup here searches
 * only under this rootView.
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

public final class PdfreaderSplitviewNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabItem allTab;

  @NonNull
  public final TabItem bonusTab;

  @NonNull
  public final TabItem bookmarkTab;

  @NonNull
  public final TabLayout segmentControl;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Only bind constructs instances, with every child already found. rootView and rootLayout are
   * the same root.
   */
  private PdfreaderSplitviewNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabItem allTab, @NonNull TabItem bonusTab, @NonNull TabItem bookmarkTab,
      @NonNull TabLayout segmentControl, @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.allTab = allTab;
    this.bonusTab = bonusTab;
    this.bookmarkTab = bookmarkTab;
    this.segmentControl = segmentControl;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderSplitviewNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never told to attach. When attachToParent is true the view is added with
   * addView, so parent must be non-null.
   */
  @NonNull
  public static PdfreaderSplitviewNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_splitview_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderSplitviewNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run all, bonus, bookmark, then segment control. A null breaks out with id still at
    // that resource; for example, a missing bonus tab yields a message naming btnBonus even if the
    // bookmark tab is also missing.
    missingId: {
      id = R.id.btnAll;
      TabItem allTab = ViewBindings.findChildViewById(rootView, id);
      if (allTab == null) {
        break missingId;
      }

      id = R.id.btnBonus;
      TabItem bonusTab = ViewBindings.findChildViewById(rootView, id);
      if (bonusTab == null) {
        break missingId;
      }

      id = R.id.btnBookmark;
      TabItem bookmarkTab = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkTab == null) {
        break missingId;
      }

      id = R.id.segmentControl;
      TabLayout segmentControl = ViewBindings.findChildViewById(rootView, id);
      if (segmentControl == null) {
        break missingId;
      }

      // The root cast comes after every child lookup, so a missing child is reported before a
      // wrong root type would raise ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new PdfreaderSplitviewNavigationBinding((ConstraintLayout) rootView, allTab, bonusTab,
          bookmarkTab, segmentControl, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
