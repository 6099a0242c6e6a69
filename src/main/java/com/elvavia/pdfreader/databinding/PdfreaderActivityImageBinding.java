/*
 * Binds the image viewer layout: a RelativeLayout root with a close ImageButton, a legend TextView
 * and a WebView bound from web_image_container. inflate builds R.layout.pdfreader_activity_image
 * and passes the root to bind. bind checks the three IDs in field order and throws a
 * NullPointerException naming the first one absent, so a returned binding always has all three
 * views.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivityImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView legend;

  /**
   * A WebView, not an ImageView, so whatever fills it must go through the WebView's own loading
   * calls.
   */
  @NonNull
  public final WebView webImageContainer;

  private PdfreaderActivityImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton closeButton, @NonNull TextView legend,
      @NonNull WebView webImageContainer) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.legend = legend;
    this.webImageContainer = webImageContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityImageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is left unattached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching gives the root suitable layout params while the
    // inflater still returns the root itself.
    View root = inflater.inflate(R.layout.pdfreader_activity_image, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, which requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityImageBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block turns each failed lookup into one exit path. id identifies the failure
    // because it is assigned before every search.
    missingId: {
      id = R.id.btn_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.legend;
      TextView legend = ViewBindings.findChildViewById(rootView, id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.web_image_container;
      WebView webImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (webImageContainer == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout.
      return new PdfreaderActivityImageBinding((RelativeLayout) rootView, closeButton, legend,
          webImageContainer);
    }
    // The numeric ID is converted to its resource name so the message names, for example, legend
    // or btn_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
