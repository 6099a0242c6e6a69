/*
 * Binds the loading screen layout: a ConstraintLayout root holding two ImageViews, circle1 and
 * circle2. bind finds both circles by ID and takes container directly from the root, so container
 * and getRoot() are the same view. inflate builds R.layout.pdfreader_activity_loading_reader and
 * delegates to bind. A missing circle produces a NullPointerException naming its ID.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivityLoadingReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView circle1;

  @NonNull
  public final ImageView circle2;

  @NonNull
  public final ConstraintLayout container;

  private PdfreaderActivityLoadingReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView circle1, @NonNull ImageView circle2,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.circle1 = circle1;
    this.circle2 = circle2;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityLoadingReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityLoadingReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done below so that bind sees the
    // layout's own root.
    View root = inflater.inflate(R.layout.pdfreader_activity_loading_reader, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityLoadingReaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, and a break leaves it naming the circle that was not found.
    missingId: {
      id = R.id.circle1;
      ImageView circle1 = ViewBindings.findChildViewById(rootView, id);
      if (circle1 == null) {
        break missingId;
      }

      id = R.id.circle2;
      ImageView circle2 = ViewBindings.findChildViewById(rootView, id);
      if (circle2 == null) {
        break missingId;
      }

      // Taken from the root with no lookup or null check. The cast fails with a ClassCastException
      // if the root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new PdfreaderActivityLoadingReaderBinding((ConstraintLayout) rootView, circle1, circle2,
          container);
    }
    // Only the two circle lookups can lead here, so the message always names circle1 or circle2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
