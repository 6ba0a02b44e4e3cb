/*
 * Gives typed access to the focus_view_1_item layout: a root ConstraintLayout with an image and
 * four texts for description, elapsed time, unit and value. The inflate methods build the
 * hierarchy and pass it to bind. bind checks the five children in a fixed order and throws on the
 * first one it cannot find; otherwise it returns a binding whose fields are all non-null. The root
 * is reachable both through getRoot and through rootViewPrompt.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

public final class FocusView1ItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  /**
   * Refers to the same object as the private root, since bind uses the root view for both.
   */
  @NonNull
  public final ConstraintLayout rootViewPrompt;

  @NonNull
  public final AppCompatTextView textViewDescription;

  @NonNull
  public final AppCompatTextView textViewElapsedTime;

  @NonNull
  public final AppCompatTextView textViewUnit;

  @NonNull
  public final AppCompatTextView textViewValue;

  /**
   * Private, so every instance comes from bind after all five lookups succeeded.
   */
  private FocusView1ItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull ConstraintLayout rootViewPrompt,
      @NonNull AppCompatTextView textViewDescription, @NonNull AppCompatTextView textViewElapsedTime,
      @NonNull AppCompatTextView textViewUnit, @NonNull AppCompatTextView textViewValue) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.rootViewPrompt = rootViewPrompt;
    this.textViewDescription = textViewDescription;
    this.textViewElapsedTime = textViewElapsedTime;
    this.textViewUnit = textViewUnit;
    this.textViewValue = textViewValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FocusView1ItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FocusView1ItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only guides layout params here; attaching is done by hand below and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.focus_view_1_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FocusView1ItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID searched last, so a break reports the first missing child, in the
    // order image, description, elapsed time, unit, value.
    missingId: {
      id = R.id.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast comes after the image lookup, so a missing image_view is reported before a root
      // of the wrong type is detected.
      ConstraintLayout rootViewPrompt = (ConstraintLayout) rootView;

      id = R.id.text_view_description;
      AppCompatTextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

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

      id = R.id.text_view_value;
      AppCompatTextView textViewValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewValue == null) {
        break missingId;
      }

      // The root is passed twice, as the private root and as rootViewPrompt.
      return new FocusView1ItemBinding((ConstraintLayout) rootView, imageView, rootViewPrompt,
          textViewDescription, textViewElapsedTime, textViewUnit, textViewValue);
    }
    // Converts the numeric ID into its resource name so the exception names the view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
