/*
 * Binds one split-view item layout from pdfreader_item_splitview. bind looks up five children in
 * order (containerimage, fav, label, mask and thumbnail) and returns a holder with each, or throws
 * naming the first that is missing. Unlike the other binding classes above, the root is kept only
 * as rootView, with no contentLayout alias. Each holder refers to one inflated tree, so one
 * instance serves one item view.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderItemSplitviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ConstraintLayout found under R.id.containerimage.
   */
  @NonNull
  public final ConstraintLayout containerImage;

  @NonNull
  public final ImageView fav;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout mask;

  @NonNull
  public final ImageView thumbnail;

  private PdfreaderItemSplitviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerImage, @NonNull ImageView fav, @NonNull TextView label,
      @NonNull ConstraintLayout mask, @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.containerImage = containerImage;
    this.fav = fav;
    this.label = label;
    this.mask = mask;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderItemSplitviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderItemSplitviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.pdfreader_item_splitview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderItemSplitviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // For example, an item layout missing both label and thumbnail stops at label, so the error
      // names label and thumbnail is never looked up.
      id = R.id.containerimage;
      ConstraintLayout containerImage = ViewBindings.findChildViewById(rootView, id);
      if (containerImage == null) {
        break missingId;
      }

      id = R.id.fav;
      ImageView fav = ViewBindings.findChildViewById(rootView, id);
      if (fav == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.mask;
      ConstraintLayout mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The root is cast only here, after all five lookups succeed, so a missing child is reported
      // before a wrong root type would throw ClassCastException.
      return new PdfreaderItemSplitviewBinding((ConstraintLayout) rootView, containerImage, fav,
          label, mask, thumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
