/*
 * Gives typed access to the table-of-contents layout: a blur image and three containers under a
 * ConstraintLayout root. Both inflate overloads create the view tree and pass it to bind. bind can
 * also be called directly on a tree that already exists. bind looks up each required child by id
 * and builds an immutable holder. If the root has the wrong type or any child is absent, it throws
 * rather than returning a partial holder.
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

public final class PdfreaderLayoutTocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView blur;

  @NonNull
  public final ConstraintLayout containerForWebview;

  @NonNull
  public final ConstraintLayout containerToc;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout topContainer;

  /**
   * Only bind calls this, and only after every child has been found. rootView and rootLayout
   * receive the same root object.
   */
  private PdfreaderLayoutTocBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView blur,
      @NonNull ConstraintLayout containerForWebview, @NonNull ConstraintLayout containerToc,
      @NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.blur = blur;
    this.containerForWebview = containerForWebview;
    this.containerToc = containerToc;
    this.rootLayout = rootLayout;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderLayoutTocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with attachToParent false still lets the inflater build layout params from the
   * parent. When attachToParent is true, parent must be non-null, because the view is added here
   * with addView rather than by the inflater.
   */
  @NonNull
  public static PdfreaderLayoutTocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_layout_toc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderLayoutTocBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding that lookup's
    // resource. The exception below therefore names the first missing view in lookup order: if
    // both blur and top_container are absent, the message names blur.
    missingId: {
      id = R.id.blur;
      ImageView blur = ViewBindings.findChildViewById(rootView, id);
      if (blur == null) {
        break missingId;
      }

      id = R.id.container_for_webview;
      ConstraintLayout containerForWebview = ViewBindings.findChildViewById(rootView, id);
      if (containerForWebview == null) {
        break missingId;
      }

      id = R.id.container_toc;
      ConstraintLayout containerToc = ViewBindings.findChildViewById(rootView, id);
      if (containerToc == null) {
        break missingId;
      }

      // rootLayout is the root itself, not a child. This cast runs only after the first three
      // lookups succeed, and it throws ClassCastException if the layout's root is not a
      // ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      return new PdfreaderLayoutTocBinding((ConstraintLayout) rootView, blur,
          containerForWebview, containerToc, rootLayout, topContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
