/*
 * Gives typed access to a toolbar layout whose root is a Toolbar containing a title TextView.
 * inflate builds the tree and delegates to bind. bind casts the root, looks up the single title
 * view and throws with its resource name if it is absent.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleView;

  /**
   * bind passes the root as both rootView and toolbar, so the two are the same object.
   */
  private PdfreaderToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static PdfreaderToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderToolbarBinding bind(@NonNull View rootView) {
    // The root is cast before the title lookup, so a root of the wrong type fails with
    // ClassCastException before a missing title can be reported.
    Toolbar toolbar = (Toolbar) rootView;

    // With only one child to find, the missing-id message is built inline instead of through a
    // labeled block.
    int id = R.id.toolbar_title;
    TextView titleView = ViewBindings.findChildViewById(rootView, id);
    if (titleView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PdfreaderToolbarBinding((Toolbar) rootView, toolbar, titleView);
  }
}
