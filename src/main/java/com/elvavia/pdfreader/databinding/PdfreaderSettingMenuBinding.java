/*
 * Wraps a layout whose root is itself a PSPDFKit SettingsModePicker, so bind looks up no children.
 * bind only checks the root for null, casts it and stores it twice.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elvavia.pdfreader.R;
import com.pspdfkit.ui.settings.SettingsModePicker;

public final class PdfreaderSettingMenuBinding implements ViewBinding {
  @NonNull
  private final SettingsModePicker rootView;

  @NonNull
  public final SettingsModePicker picker;

  /**
   * Both arguments are the same view: bind passes the root as both rootView and picker.
   */
  private PdfreaderSettingMenuBinding(@NonNull SettingsModePicker rootView,
      @NonNull SettingsModePicker picker) {
    this.rootView = rootView;
    this.picker = picker;
  }

  @Override
  @NonNull
  public SettingsModePicker getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderSettingMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderSettingMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_setting_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderSettingMenuBinding bind(@NonNull View rootView) {
    // A null root fails here with a message naming the parameter. The cast below would let null
    // through, since casting null does not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is some other view type.
    SettingsModePicker picker = (SettingsModePicker) rootView;

    return new PdfreaderSettingMenuBinding((SettingsModePicker) rootView, picker);
  }
}
