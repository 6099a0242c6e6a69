/*
 * Binds the accessibility panel used for XML content: a ConstraintLayout root with guidelines,
 * separators, a tts button and tts container, and two included sections. bind resolves the plain
 * children by ID as the other bindings do. For the font and size sections it finds each included
 * root view and passes it to PdfreaderAccessibilityXmlFontBinding.bind or
 * PdfreaderAccessibilityXmlSizeBinding.bind, storing the nested bindings returned. A missing outer
 * ID is reported here, while a missing ID inside a section is thrown by that section's own bind.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderAccessibilityModeXmlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final RelativeLayout separator1;

  @NonNull
  public final RelativeLayout separator2;

  @NonNull
  public final AppCompatButton ttsButton;

  /**
   * A nested binding rather than a View. Its getRoot() is the child found under
   * R.id.xmlAccessibilityDysContainer, and its own fields give access to the font switch and
   * image.
   */
  @NonNull
  public final PdfreaderAccessibilityXmlFontBinding dysContainer;

  /**
   * Nested binding whose getRoot() is the child found under R.id.xmlAccessibilitySizeContainer.
   */
  @NonNull
  public final PdfreaderAccessibilityXmlSizeBinding sizeContainer;

  @NonNull
  public final ConstraintLayout ttsContainer;

  /**
   * Private, so it is only reached from bind after every outer view and both nested bindings
   * exist.
   */
  private PdfreaderAccessibilityModeXmlBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2,
      @NonNull RelativeLayout separator1, @NonNull RelativeLayout separator2,
      @NonNull AppCompatButton ttsButton, @NonNull PdfreaderAccessibilityXmlFontBinding dysContainer,
      @NonNull PdfreaderAccessibilityXmlSizeBinding sizeContainer,
      @NonNull ConstraintLayout ttsContainer) {
    this.rootView = rootView;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.ttsButton = ttsButton;
    this.dysContainer = dysContainer;
    this.sizeContainer = sizeContainer;
    this.ttsContainer = ttsContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityModeXmlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityModeXmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching is done separately below so that bind
    // always gets the layout's own root.
    View root = inflater.inflate(R.layout.pdfreader_accessibility_mode_xml, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityModeXmlBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out with id naming the absent child. Nested bind calls sit
    // between the lookups, so their failures can occur before later outer IDs are ever checked.
    missingId: {
      id = R.id.guide1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guide2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.separator1;
      RelativeLayout separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator2;
      RelativeLayout separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.tts;
      AppCompatButton ttsButton = ViewBindings.findChildViewById(rootView, id);
      if (ttsButton == null) {
        break missingId;
      }

      id = R.id.xmlAccessibilityDysContainer;
      // Found as a plain View because the nested bind does its own cast to ConstraintLayout.
      View dysContainer = ViewBindings.findChildViewById(rootView, id);
      if (dysContainer == null) {
        break missingId;
      }
      // If the included section lacks img_dys or switch_dys, this call throws its own
      // NullPointerException naming that inner ID, before the size and tts lookups run.
      PdfreaderAccessibilityXmlFontBinding binding_dysContainer = PdfreaderAccessibilityXmlFontBinding.bind(dysContainer);

      id = R.id.xmlAccessibilitySizeContainer;
      View sizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (sizeContainer == null) {
        break missingId;
      }
      // Fails the same way for a missing img_font_size or stepper inside the size section.
      PdfreaderAccessibilityXmlSizeBinding binding_sizeContainer = PdfreaderAccessibilityXmlSizeBinding.bind(sizeContainer);

      // Checked last, so a missing tts container is only reported once both nested sections have
      // bound.
      id = R.id.xmlAccessibilityTTSContainer;
      ConstraintLayout ttsContainer = ViewBindings.findChildViewById(rootView, id);
      if (ttsContainer == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout.
      return new PdfreaderAccessibilityModeXmlBinding((ConstraintLayout) rootView, guideline1,
          guideline2, separator1, separator2, ttsButton, binding_dysContainer, binding_sizeContainer,
          ttsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
