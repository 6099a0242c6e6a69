/*
 * Wraps the table-of-contents layout, which has no required children. inflate builds it from
 * pdfreader_activity_toc, and bind only checks the root and casts it, so the holder's rootView and
 * contentLayout are the same ConstraintLayout.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivityTocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  private PdfreaderActivityTocBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityTocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityTocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_activity_toc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityTocBinding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException whose message is just rootView, before
    // the cast can run.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException; there are no child lookups, so no
    // missing-id error can occur.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    return new PdfreaderActivityTocBinding((ConstraintLayout) rootView, contentLayout);
  }
}
