/*
 * Binds the font-size section of the XML accessibility panel: a ConstraintLayout root holding an
 * ImageView and a Stepper. It can be inflated alone from
 * R.layout.pdfreader_accessibility_xml_size. PdfreaderAccessibilityModeXmlBinding also binds it by
 * calling bind on the view found under xmlAccessibilitySizeContainer. Either way, both child IDs
 * must exist under a ConstraintLayout root.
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
import com.elvavia.pdfreader.ui.Stepper;

public final class PdfreaderAccessibilityXmlSizeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fontSizeImage;

  /**
   * The Stepper is found by ID and cast to its declared type, so the layout must use that class at
   * R.id.stepper.
   */
  @NonNull
  public final Stepper stepper;

  private PdfreaderAccessibilityXmlSizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView fontSizeImage, @NonNull Stepper stepper) {
    this.rootView = rootView;
    this.fontSizeImage = fontSizeImage;
    this.stepper = stepper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityXmlSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, because the inflater would return the parent instead of the
    // root. The addView below attaches when requested and requires a non-null parent.
    View root = inflater.inflate(R.layout.pdfreader_accessibility_xml_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlSizeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a null result breaks out with id naming exactly the child
    // that was missing.
    missingId: {
      id = R.id.img_font_size;
      ImageView fontSizeImage = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeImage == null) {
        break missingId;
      }

      id = R.id.stepper;
      Stepper stepper = ViewBindings.findChildViewById(rootView, id);
      if (stepper == null) {
        break missingId;
      }

      // Reached only when both children exist. The cast fails unless the root is a
      // ConstraintLayout.
      return new PdfreaderAccessibilityXmlSizeBinding((ConstraintLayout) rootView, fontSizeImage,
          stepper);
    }
    // The resource name gives the readable ID in the exception, which also propagates out of the
    // outer panel's bind when this section is nested.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
