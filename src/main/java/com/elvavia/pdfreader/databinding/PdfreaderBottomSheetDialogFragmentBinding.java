/*
 * Binds the bottom sheet layout. inflate builds pdfreader_bottom_sheet_dialog_fragment, and bind
 * locates two sections by id, wrapping the pdf_accessibility view in a
 * PdfreaderAccessibilityModePdfBinding and the xml_accessibility view in a
 * PdfreaderAccessibilityModeXmlBinding. The root, cast to ConstraintLayout, fills both rootView
 * and contentLayout. If either section is absent, bind throws naming its id.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderBottomSheetDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested holder created from the child with id pdf_accessibility.
   */
  @NonNull
  public final PdfreaderAccessibilityModePdfBinding pdfAccessibility;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final PdfreaderAccessibilityModeXmlBinding xmlAccessibility;

  private PdfreaderBottomSheetDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull PdfreaderAccessibilityModePdfBinding pdfAccessibility,
      @NonNull ConstraintLayout contentLayout,
      @NonNull PdfreaderAccessibilityModeXmlBinding xmlAccessibility) {
    this.rootView = rootView;
    this.pdfAccessibility = pdfAccessibility;
    this.contentLayout = contentLayout;
    this.xmlAccessibility = xmlAccessibility;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderBottomSheetDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderBottomSheetDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.pdfreader_bottom_sheet_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderBottomSheetDialogFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.pdf_accessibility;
      View pdfAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (pdfAccessibility == null) {
        break missingId;
      }
      // The PDF section is wrapped before xml_accessibility is looked up, so a failure inside this
      // nested bind surfaces even when the XML section is also absent.
      PdfreaderAccessibilityModePdfBinding binding_pdfAccessibility = PdfreaderAccessibilityModePdfBinding.bind(pdfAccessibility);

      // Cast without a lookup, so a root that is not a ConstraintLayout gives ClassCastException,
      // not the missing-id message.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.xml_accessibility;
      View xmlAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (xmlAccessibility == null) {
        break missingId;
      }
      PdfreaderAccessibilityModeXmlBinding binding_xmlAccessibility = PdfreaderAccessibilityModeXmlBinding.bind(xmlAccessibility);

      return new PdfreaderBottomSheetDialogFragmentBinding((ConstraintLayout) rootView,
          binding_pdfAccessibility, contentLayout, binding_xmlAccessibility);
    }
    // Only reached through a break, with id holding pdf_accessibility or xml_accessibility,
    // whichever was checked first and found absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
