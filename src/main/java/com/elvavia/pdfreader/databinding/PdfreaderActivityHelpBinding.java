/*
 * Binds the help screen layout, whose ConstraintLayout root holds a help container, a
 * CoordinatorLayout, a top container and a WebView. bind resolves those four children by ID in
 * order. It takes the fifth reference, rootContainer, straight from the root, so rootContainer and
 * getRoot() return the same object. As in the other bindings, the first absent ID ends bind with a
 * NullPointerException that names it.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout helpContainer;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final ConstraintLayout topContainer;

  @NonNull
  public final WebView webView;

  private PdfreaderActivityHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout helpContainer, @NonNull CoordinatorLayout coordinator,
      @NonNull ConstraintLayout rootContainer, @NonNull ConstraintLayout topContainer,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.helpContainer = helpContainer;
    this.coordinator = coordinator;
    this.rootContainer = rootContainer;
    this.topContainer = topContainer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. Attaching is done by addView below so that bind
    // receives the layout's root and not the parent.
    View root = inflater.inflate(R.layout.pdfreader_activity_help, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityHelpBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID before searching. A break leaves id pointing at the first child
    // not found.
    missingId: {
      id = R.id.container_help;
      ConstraintLayout helpContainer = ViewBindings.findChildViewById(rootView, id);
      if (helpContainer == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      // Not looked up and not null-checked, because the root itself fills this role. The cast
      // happens here, before top_container is checked, so a non-ConstraintLayout root fails with a
      // ClassCastException instead of a missing-ID error.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView is passed both as the private root and, through rootContainer, as a public field.
      return new PdfreaderActivityHelpBinding((ConstraintLayout) rootView, helpContainer,
          coordinator, rootContainer, topContainer, webView);
    }
    // id still holds the last ID tried. The rootContainer step never changes it, so it always
    // names the looked-up child that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
