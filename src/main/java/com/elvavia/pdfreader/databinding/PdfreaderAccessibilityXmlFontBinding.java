/*
 * Binds the font section of the XML accessibility panel: a ConstraintLayout root holding an
 * ImageView and a SwitchCompat. It can be inflated on its own from
 * R.layout.pdfreader_accessibility_xml_font. PdfreaderAccessibilityModeXmlBinding also calls bind
 * directly on the view it finds under xmlAccessibilityDysContainer. For that reason bind must work
 * on any tree whose root is a ConstraintLayout containing both child IDs.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderAccessibilityXmlFontBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dysImage;

  @NonNull
  public final SwitchCompat dysSwitch;

  private PdfreaderAccessibilityXmlFontBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dysImage, @NonNull SwitchCompat dysSwitch) {
    this.rootView = rootView;
    this.dysImage = dysImage;
    this.dysSwitch = dysSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityXmlFontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Attaching, when asked for, is done by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.pdfreader_accessibility_xml_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlFontBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null leaves id naming the missing child for the
    // exception below.
    missingId: {
      id = R.id.img_dys;
      ImageView dysImage = ViewBindings.findChildViewById(rootView, id);
      if (dysImage == null) {
        break missingId;
      }

      id = R.id.switch_dys;
      SwitchCompat dysSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dysSwitch == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, including when bind is called on an
      // included view.
      return new PdfreaderAccessibilityXmlFontBinding((ConstraintLayout) rootView, dysImage,
          dysSwitch);
    }
    // When this section is nested, this message is what surfaces from the outer bind, naming
    // img_dys or switch_dys rather than the container ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
