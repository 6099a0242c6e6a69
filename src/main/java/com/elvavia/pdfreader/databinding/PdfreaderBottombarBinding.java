/*
 * Binds the bottom bar layout. inflate builds pdfreader_bottombar, and bind finds a badge image,
 * four AppCompatButton controls, the container around the bookmark button and a Guideline,
 * checking them in that order and throwing with the name of the first one absent. The root is cast
 * to ConstraintLayout and stored as both rootView and contentLayout. The holder only keeps
 * references and sets no listeners or view state.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderBottombarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.badge; it is held together with guideBadge, a Guideline, which is a
   * ConstraintLayout helper that positions other views rather than drawing anything.
   */
  @NonNull
  public final ImageView badge;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatButton btnAccessibility;

  @NonNull
  public final AppCompatButton btnBookmark;

  @NonNull
  public final AppCompatButton btnSearch;

  @NonNull
  public final AppCompatButton btnShared;

  /**
   * Distinct from btnBookmark: this is the ConstraintLayout found under
   * R.id.container_btn_bookmark.
   */
  @NonNull
  public final ConstraintLayout containerBtnBookmark;

  @NonNull
  public final Guideline guideBadge;

  private PdfreaderBottombarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView badge,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatButton btnAccessibility,
      @NonNull AppCompatButton btnBookmark, @NonNull AppCompatButton btnSearch,
      @NonNull AppCompatButton btnShared, @NonNull ConstraintLayout containerBtnBookmark,
      @NonNull Guideline guideBadge) {
    this.rootView = rootView;
    this.badge = badge;
    this.contentLayout = contentLayout;
    this.btnAccessibility = btnAccessibility;
    this.btnBookmark = btnBookmark;
    this.btnSearch = btnSearch;
    this.btnShared = btnShared;
    this.containerBtnBookmark = containerBtnBookmark;
    this.guideBadge = guideBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderBottombarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderBottombarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true and parent null, the addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.pdfreader_bottombar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderBottombarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order sets which name the error reports. With btn_search and guideBadge both
      // absent, the block is left at btn_search and guideBadge is never checked.
      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // Happens after the badge check, so a root that lacks badge reports that id even if it is
      // not a ConstraintLayout; otherwise a wrong root type throws ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.btn_accessibility;
      AppCompatButton btnAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (btnAccessibility == null) {
        break missingId;
      }

      id = R.id.btn_bookmark;
      AppCompatButton btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.btn_search;
      AppCompatButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_shared;
      AppCompatButton btnShared = ViewBindings.findChildViewById(rootView, id);
      if (btnShared == null) {
        break missingId;
      }

      id = R.id.container_btn_bookmark;
      ConstraintLayout containerBtnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (containerBtnBookmark == null) {
        break missingId;
      }

      id = R.id.guideBadge;
      // The Guideline is looked up like any other view and must also be present in the layout.
      Guideline guideBadge = ViewBindings.findChildViewById(rootView, id);
      if (guideBadge == null) {
        break missingId;
      }

      return new PdfreaderBottombarBinding((ConstraintLayout) rootView, badge, contentLayout,
          btnAccessibility, btnBookmark, btnSearch, btnShared, containerBtnBookmark, guideBadge);
    }
    // Builds a message such as Missing required view with ID: com.elvavia.pdfreader:id/btn_search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
