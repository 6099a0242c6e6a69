/*
 * Binds the split-view screen layout to typed fields. inflate builds the tree from
 * pdfreader_activity_split_view and passes its root to bind, which finds each required child by id
 * in a fixed order and either returns the holder or throws naming the first absent id. The child
 * with id segmentControlContainer is wrapped in its own PdfreaderSplitviewNavigationBinding, and
 * callers reach that part of the tree through navigation. The root doubles as contentLayout and
 * must be a ConstraintLayout.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivitySplitViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Built from the view found under R.id.segmentControlContainer, not from an id named navigation.
   */
  @NonNull
  public final PdfreaderSplitviewNavigationBinding navigation;

  @NonNull
  public final CoordinatorLayout topBar;

  @NonNull
  public final ConstraintLayout topContainer;

  private PdfreaderActivitySplitViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout contentLayout,
      @NonNull PdfreaderSplitviewNavigationBinding navigation, @NonNull CoordinatorLayout topBar,
      @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.contentLayout = contentLayout;
    this.navigation = navigation;
    this.topBar = topBar;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivitySplitViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivitySplitViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null or the addView below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.pdfreader_activity_split_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivitySplitViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.segmentControlContainer;
      // Typed as a plain View; the nested bind below takes it as its own root.
      View navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }
      // Runs before topBar and top_container are checked, so anything the nested bind throws
      // leaves here ahead of the missing-id message for those two.
      PdfreaderSplitviewNavigationBinding binding_navigation = PdfreaderSplitviewNavigationBinding.bind(navigation);

      id = R.id.topBar;
      CoordinatorLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      return new PdfreaderActivitySplitViewBinding((ConstraintLayout) rootView, recyclerView,
          contentLayout, binding_navigation, topBar, topContainer);
    }
    // Resolves id to its full resource name, for example com.elvavia.pdfreader:id/recyclerView
    // when the RecyclerView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
