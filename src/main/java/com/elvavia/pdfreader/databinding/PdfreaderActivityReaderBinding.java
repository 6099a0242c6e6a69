/*
 * Binds the reader screen layout to typed fields. inflate builds the view tree from
 * pdfreader_activity_reader and hands its root to bind, which looks up each required child by id
 * and builds the holder, or throws naming the first id it cannot find. The root serves as both
 * rootView and contentLayout, so bind expects a ConstraintLayout root. The other five fields are
 * descendants, found once and held for the life of the object.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivityReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final RelativeLayout container;

  /**
   * Same object as rootView, since bind casts the root rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RelativeLayout swipeContainer;

  @NonNull
  public final CoordinatorLayout topBar;

  @NonNull
  public final ConstraintLayout topContainer;

  private PdfreaderActivityReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomContainer, @NonNull RelativeLayout container,
      @NonNull ConstraintLayout contentLayout, @NonNull RelativeLayout swipeContainer,
      @NonNull CoordinatorLayout topBar, @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.container = container;
    this.contentLayout = contentLayout;
    this.swipeContainer = swipeContainer;
    this.topBar = topBar;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root;
    // attachment is decided by the next step.
    View root = inflater.inflate(R.layout.pdfreader_activity_reader, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityReaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in field order and stop at the first miss. For example, if both container and
      // topBar are absent, id holds R.id.container when the block is left, so only that name is
      // reported.
      id = R.id.bottom_container;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // No lookup happens here, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view message.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.swipe_container;
      RelativeLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.topBar;
      CoordinatorLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      return new PdfreaderActivityReaderBinding((ConstraintLayout) rootView, bottomContainer,
          container, contentLayout, swipeContainer, topBar, topContainer);
    }
    // getResourceName turns the int id into its package:type/entry form, such as
    // com.elvavia.pdfreader:id/topBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
