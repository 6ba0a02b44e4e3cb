/*
 * Gives typed access to the focus_view_2_items layout: two guidelines, an elapsed-time text and
 * two title texts inside a root ConstraintLayout. The inflate methods build the hierarchy and pass
 * it to bind, which looks up every child by ID. A missing child ends binding with an exception
 * naming it; otherwise a binding with all references set is returned. The root is exposed both
 * through getRoot and through rootViewPrompt.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

public final class FocusView2ItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are looked up like any other child, so a layout without them fails bind even though
   * they show no content.
   */
  @NonNull
  public final Guideline guideline10Horizontal;

  @NonNull
  public final Guideline guideline40Horizontal;

  /**
   * The same object as the private root, since bind passes the root view in both places.
   */
  @NonNull
  public final ConstraintLayout rootViewPrompt;

  @NonNull
  public final AppCompatTextView textViewElapsedTime;

  @NonNull
  public final AppCompatTextView textViewTitle1;

  @NonNull
  public final AppCompatTextView textViewTitle2;

  /**
   * Private, so every instance comes from bind with all six children found.
   */
  private FocusView2ItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline10Horizontal, @NonNull Guideline guideline40Horizontal,
      @NonNull ConstraintLayout rootViewPrompt, @NonNull AppCompatTextView textViewElapsedTime,
      @NonNull AppCompatTextView textViewTitle1, @NonNull AppCompatTextView textViewTitle2) {
    this.rootView = rootView;
    this.guideline10Horizontal = guideline10Horizontal;
    this.guideline40Horizontal = guideline40Horizontal;
    this.rootViewPrompt = rootViewPrompt;
    this.textViewElapsedTime = textViewElapsedTime;
    this.textViewTitle1 = textViewTitle1;
    this.textViewTitle2 = textViewTitle2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FocusView2ItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root has no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FocusView2ItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent shapes the layout params only; it is attached below when requested, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.focus_view_2_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FocusView2ItemsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves the first missing ID. The guidelines are
    // checked first, then the three texts.
    missingId: {
      id = R.id.guideline_10_horizontal;
      Guideline guideline10Horizontal = ViewBindings.findChildViewById(rootView, id);
      if (guideline10Horizontal == null) {
        break missingId;
      }

      id = R.id.guideline_40_horizontal;
      Guideline guideline40Horizontal = ViewBindings.findChildViewById(rootView, id);
      if (guideline40Horizontal == null) {
        break missingId;
      }

      // The cast comes after both guideline lookups, so a missing guideline is reported before a
      // root of the wrong type fails with ClassCastException.
      ConstraintLayout rootViewPrompt = (ConstraintLayout) rootView;

      id = R.id.text_view_elapsed_time;
      AppCompatTextView textViewElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewElapsedTime == null) {
        break missingId;
      }

      id = R.id.text_view_title_1;
      AppCompatTextView textViewTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle1 == null) {
        break missingId;
      }

      id = R.id.text_view_title_2;
      AppCompatTextView textViewTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle2 == null) {
        break missingId;
      }

      // The root appears twice, as the private root and as rootViewPrompt.
      return new FocusView2ItemsBinding((ConstraintLayout) rootView, guideline10Horizontal,
          guideline40Horizontal, rootViewPrompt, textViewElapsedTime, textViewTitle1, textViewTitle2
      );
    }
    // The numeric ID becomes its resource name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
