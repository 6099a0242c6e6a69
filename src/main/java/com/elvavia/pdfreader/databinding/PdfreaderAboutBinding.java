/*
 * Binds the views of the about layout. inflate builds the view tree from R.layout.pdfreader_about
 * and hands its root to bind. bind looks up the close button, the image and the version text by ID
 * and keeps them in final fields next to the root. bind can also be called on its own for a tree
 * inflated elsewhere, and in either case the first absent child ID ends the lookup with a
 * NullPointerException that names it.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closePopupButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView versionText;

  private PdfreaderAboutBinding(@NonNull LinearLayout rootView, @NonNull Button closePopupButton,
      @NonNull ImageView imageView, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.closePopupButton = closePopupButton;
    this.imageView = imageView;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. It returns the parent instead of the layout's root
    // when attaching, so the parent only supplies layout params here and the root is added by hand
    // below.
    View root = inflater.inflate(R.layout.pdfreader_about, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before it searches. A null result breaks out of this block
    // with id still holding the ID that was not found, so the checks run in field order and only
    // the first gap is reported.
    missingId: {
      id = R.id.btn_close_popup;
      Button closePopupButton = ViewBindings.findChildViewById(rootView, id);
      if (closePopupButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.version;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only when all three views exist. The cast requires the layout's root to be a
      // LinearLayout.
      return new PdfreaderAboutBinding((LinearLayout) rootView, closePopupButton, imageView,
          versionText);
    }
    // getResourceName gives the readable "package:type/entry" form of the numeric ID, so the
    // message names, for example, btn_close_popup rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
