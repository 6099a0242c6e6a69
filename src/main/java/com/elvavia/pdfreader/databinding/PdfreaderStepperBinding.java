/*
 * Gives typed access to a stepper control: minus and plus buttons, a guideline and a
 * RelativeLayout separator under a ConstraintLayout root. Either inflate overload builds the tree
 * and passes it to bind, which finds each required child by id before building the holder. A
 * missing child stops binding with an exception naming its resource, and the root must be a
 * ConstraintLayout.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderStepperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton minusButton;

  @NonNull
  public final AppCompatButton plusButton;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RelativeLayout separator;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Reached only from bind after all four children are found. rootView and rootLayout are the same
   * object.
   */
  private PdfreaderStepperBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton minusButton, @NonNull AppCompatButton plusButton,
      @NonNull Guideline guideline, @NonNull RelativeLayout separator,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.minusButton = minusButton;
    this.plusButton = plusButton;
    this.guideline = guideline;
    this.separator = separator;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating without a parent drops the layout params declared on the root, and the caller must
   * attach the returned root itself.
   */
  @NonNull
  public static PdfreaderStepperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true and a null parent, the addView call below has nothing to add to, so a
   * parent is required in that case.
   */
  @NonNull
  public static PdfreaderStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_stepper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderStepperBinding bind(@NonNull View rootView) {
    int id;
    // Order is minus, plus, guideline, then separator. The first null exits with id at that
    // resource, so if the minus button and separator are both absent, only the minus button is
    // named.
    missingId: {
      id = R.id.a_minus;
      AppCompatButton minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.a_plus;
      AppCompatButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      id = R.id.guide4;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.separator5;
      RelativeLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The cast runs last, after all children are found, and throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new PdfreaderStepperBinding((ConstraintLayout) rootView, minusButton, plusButton,
          guideline, separator, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
