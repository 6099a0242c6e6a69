/*
 * Binds the accessibility panel used for PDF content. inflate builds
 * R.layout.pdfreader_accessibility_mode_pdf and passes its root to bind. bind resolves ten
 * children, forming a brightness group built around a SeekBar and a theme group with a header and
 * two SettingsModePickerItem buttons, and stores them with the ConstraintLayout root. The lookups
 * run in a fixed order, and the first absent ID stops bind with a NullPointerException that names
 * it, so no binding object ever holds a null view.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;
import com.pspdfkit.ui.LocalizedTextView;
import com.pspdfkit.ui.settings.SettingsModePickerItem;

public final class PdfreaderAccessibilityModePdfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat separator;

  @NonNull
  public final SeekBar brightnessBar;

  @NonNull
  public final ConstraintLayout brightnessContainer;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView lightMaxIcon;

  @NonNull
  public final ImageView lightMinIcon;

  @NonNull
  public final ConstraintLayout themeContainer;

  @NonNull
  public final SettingsModePickerItem themeDefaultButton;

  @NonNull
  public final LocalizedTextView themeHeader;

  @NonNull
  public final SettingsModePickerItem themeNightButton;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private PdfreaderAccessibilityModePdfBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat separator, @NonNull SeekBar brightnessBar,
      @NonNull ConstraintLayout brightnessContainer, @NonNull Guideline guideline3,
      @NonNull ImageView lightMaxIcon, @NonNull ImageView lightMinIcon,
      @NonNull ConstraintLayout themeContainer, @NonNull SettingsModePickerItem themeDefaultButton,
      @NonNull LocalizedTextView themeHeader, @NonNull SettingsModePickerItem themeNightButton) {
    this.rootView = rootView;
    this.separator = separator;
    this.brightnessBar = brightnessBar;
    this.brightnessContainer = brightnessContainer;
    this.guideline3 = guideline3;
    this.lightMaxIcon = lightMaxIcon;
    this.lightMinIcon = lightMinIcon;
    this.themeContainer = themeContainer;
    this.themeDefaultButton = themeDefaultButton;
    this.themeHeader = themeHeader;
    this.themeNightButton = themeNightButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityModePdfBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching. The caller decides where the returned root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityModePdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not passed on. The parent only shapes the root's layout
    // params, and attaching happens below so that bind receives the layout's own root rather than
    // the parent.
    View root = inflater.inflate(R.layout.pdfreader_accessibility_mode_pdf, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here, so callers that attach must supply
      // the container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityModePdfBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup. A break leaves it naming the child that was missing, and
    // later lookups are skipped, so with both lightMax and lightMin absent only lightMax is
    // reported.
    missingId: {
      id = R.id.accessibility_pdf_separator;
      LinearLayoutCompat separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.brightnessBar;
      SeekBar brightnessBar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessBar == null) {
        break missingId;
      }

      id = R.id.brightnessContainer;
      ConstraintLayout brightnessContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightnessContainer == null) {
        break missingId;
      }

      id = R.id.guide3;
      // A Guideline is an ordinary View subclass, so it is required and null-checked like the
      // visible children.
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.lightMax;
      ImageView lightMaxIcon = ViewBindings.findChildViewById(rootView, id);
      if (lightMaxIcon == null) {
        break missingId;
      }

      id = R.id.lightMin;
      ImageView lightMinIcon = ViewBindings.findChildViewById(rootView, id);
      if (lightMinIcon == null) {
        break missingId;
      }

      // The pspdf__ theme IDs are resolved through the same R class and the same lookup as the
      // app's own IDs, so they too must be present in this layout.
      id = R.id.pspdf__theme_container;
      ConstraintLayout themeContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeContainer == null) {
        break missingId;
      }

      id = R.id.pspdf__theme_default_button;
      SettingsModePickerItem themeDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (themeDefaultButton == null) {
        break missingId;
      }

      id = R.id.pspdf__theme_header;
      LocalizedTextView themeHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeHeader == null) {
        break missingId;
      }

      id = R.id.pspdf__theme_night_button;
      SettingsModePickerItem themeNightButton = ViewBindings.findChildViewById(rootView, id);
      if (themeNightButton == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The cast requires the layout's root to be a
      // ConstraintLayout.
      return new PdfreaderAccessibilityModePdfBinding((ConstraintLayout) rootView,
          separator, brightnessBar, brightnessContainer, guideline3, lightMaxIcon, lightMinIcon,
          themeContainer, themeDefaultButton, themeHeader, themeNightButton);
    }
    // Converts the failing numeric ID into its resource name, so the exception text identifies the
    // layout entry to look for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
