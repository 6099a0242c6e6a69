/*
 * Binds the article fragment layout. inflate builds pdfreader_fragment_article, and bind casts the
 * root to FrameLayout, then finds the single required child, a PagerRecyclerView under
 * R.id.recyclerView. The root fills both rootView and contentLayout, so the holder gives access to
 * the frame and the pager list inside it. If the child is absent, bind throws naming its id.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;
import com.elvavia.pdfreader.ui.articlefragment.PagerRecyclerView;

public final class PdfreaderFragmentArticleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final PagerRecyclerView recyclerView;

  private PdfreaderFragmentArticleBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull PagerRecyclerView recyclerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderFragmentArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderFragmentArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_fragment_article, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderFragmentArticleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Runs before the only lookup, so a root that is not a FrameLayout throws ClassCastException
      // even when recyclerView is also absent.
      FrameLayout contentLayout = (FrameLayout) rootView;

      id = R.id.recyclerView;
      // The generic result is cast on assignment, so a view with this id of another class fails
      // here with ClassCastException rather than the missing-id message.
      PagerRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new PdfreaderFragmentArticleBinding((FrameLayout) rootView, contentLayout,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
