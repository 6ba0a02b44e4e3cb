/*
 * Gives typed access to the focus_view_0_items layout: a root ConstraintLayout holding an
 * elapsed-time text and a unit text. The inflate methods create the hierarchy and hand it to bind.
 * bind finds the two texts by ID and throws, naming the first one that is absent. The root is
 * exposed twice, through getRoot and through the public rootViewPrompt field.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

public final class FocusView0ItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the one returned by getRoot, because bind passes the root for both arguments.
   */
  @NonNull
  public final ConstraintLayout rootViewPrompt;

  @NonNull
  public final AppCompatTextView textViewElapsedTime;

  @NonNull
  public final AppCompatTextView textViewUnit;

  /**
   * Private, so every instance comes from bind with both texts present.
   */
  private FocusView0ItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootViewPrompt, @NonNull AppCompatTextView textViewElapsedTime,
      @NonNull AppCompatTextView textViewUnit) {
    this.rootView = rootView;
    this.rootViewPrompt = rootViewPrompt;
    this.textViewElapsedTime = textViewElapsedTime;
    this.textViewUnit = textViewUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FocusView0ItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent gives the root no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FocusView0ItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout params; attaching happens below and needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.focus_view_0_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FocusView0ItemsBinding bind(@NonNull View rootView) {
    // This cast comes before any lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException even when both texts exist.
    ConstraintLayout rootViewPrompt = (ConstraintLayout) rootView;

    int id;
    // id is set before each search, so leaving the block early keeps the ID of the text that was
    // not found. The elapsed-time text is checked first.
    missingId: {
      id = R.id.text_view_elapsed_time;
      AppCompatTextView textViewElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewElapsedTime == null) {
        break missingId;
      }

      id = R.id.text_view_unit;
      AppCompatTextView textViewUnit = ViewBindings.findChildViewById(rootView, id);
      if (textViewUnit == null) {
        break missingId;
      }

      // The root is passed twice, as the private root and as rootViewPrompt.
      return new FocusView0ItemsBinding((ConstraintLayout) rootView, rootViewPrompt,
          textViewElapsedTime, textViewUnit);
    }
    // The numeric ID is turned into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
