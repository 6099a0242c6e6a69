/*
 * Binds one item layout built from pdfreader_item_rxe. The root is cast to RelativeLayout and kept
 * as both rootView and contentLayout, and its one required child is an ObserverWebView found under
 * R.id.webview. bind either returns the holder or throws naming the webview id when that child is
 * absent.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;
import com.elvavia.pdfreader.ui.articlefragment.ObserverWebView;

public final class PdfreaderItemRxeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ObserverWebView webview;

  private PdfreaderItemRxeBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull ObserverWebView webview) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderItemRxeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderItemRxeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Each call to inflate creates a new tree and a new holder; with attachToParent true, a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.pdfreader_item_rxe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderItemRxeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast comes first, so a wrong root type throws ClassCastException before the webview
      // lookup.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.webview;
      ObserverWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new PdfreaderItemRxeBinding((RelativeLayout) rootView, contentLayout, webview);
    }
    // id can only be R.id.webview here, giving a message ending in id/webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
