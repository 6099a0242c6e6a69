/*
 * Wraps the filtered table-of-contents layout, which declares no required children. inflate builds
 * pdfreader_filtered_toc, and bind casts its root to ConstraintLayout, storing that one view as
 * both rootView and contentLayout.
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

public final class PdfreaderFilteredTocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  private PdfreaderFilteredTocBinding(@NonNull ConstraintLayout rootView,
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
  public static PdfreaderFilteredTocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderFilteredTocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_filtered_toc, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderFilteredTocBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the bare message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a ConstraintLayout throws ClassCastException; there is no missing-id
    // path.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    return new PdfreaderFilteredTocBinding((ConstraintLayout) rootView, contentLayout);
  }
}
