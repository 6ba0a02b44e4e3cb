/*
 * Gives typed access to the focus_view_3plus_items layout: two guidelines, four LinearLayouts, an
 * elapsed-time text and four unit and four value texts inside a root ConstraintLayout. The inflate
 * methods build the hierarchy and pass it to bind. bind requires all fifteen child IDs, checks
 * them in a fixed order and throws, naming the first one absent. A successful bind returns a
 * binding whose sixteen public fields are all non-null, one of them being the root itself as
 * rootViewPrompt. The binding only holds references; filling the texts is left to its callers.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

/**
 * Instances come only from bind, so a caller never sees a partly filled binding.
 */
public final class FocusView3plusItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines must be present by ID as well; a layout lacking them fails bind even though they
   * draw nothing.
   */
  @NonNull
  public final Guideline guideline40Horizontal;

  @NonNull
  public final Guideline guideline50Vertical;

  /**
   * The four LinearLayouts are required by bind just like the texts; none of them is optional.
   */
  @NonNull
  public final LinearLayout linLay1;

  @NonNull
  public final LinearLayout linLay2;

  @NonNull
  public final LinearLayout linLay3;

  @NonNull
  public final LinearLayout linLay4;

  /**
   * The same object as the private root, since bind passes the root view for both.
   */
  @NonNull
  public final ConstraintLayout rootViewPrompt;

  @NonNull
  public final AppCompatTextView textViewElapsedTime;

  /**
   * The numbered unit and value fields each map one to one to a numbered ID in the layout, so a
   * layout with fewer than four of each cannot be bound.
   */
  @NonNull
  public final AppCompatTextView textViewUnit1;

  @NonNull
  public final AppCompatTextView textViewUnit2;

  @NonNull
  public final AppCompatTextView textViewUnit3;

  @NonNull
  public final AppCompatTextView textViewUnit4;

  @NonNull
  public final AppCompatTextView textViewValue1;

  @NonNull
  public final AppCompatTextView textViewValue2;

  @NonNull
  public final AppCompatTextView textViewValue3;

  @NonNull
  public final AppCompatTextView textViewValue4;

  /**
   * Private, taking the root plus sixteen views in the order bind finds them; a new layout child
   * means adding a parameter, a field and a lookup together.
   */
  private FocusView3plusItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline40Horizontal, @NonNull Guideline guideline50Vertical,
      @NonNull LinearLayout linLay1, @NonNull LinearLayout linLay2, @NonNull LinearLayout linLay3,
      @NonNull LinearLayout linLay4, @NonNull ConstraintLayout rootViewPrompt,
      @NonNull AppCompatTextView textViewElapsedTime, @NonNull AppCompatTextView textViewUnit1,
      @NonNull AppCompatTextView textViewUnit2, @NonNull AppCompatTextView textViewUnit3,
      @NonNull AppCompatTextView textViewUnit4, @NonNull AppCompatTextView textViewValue1,
      @NonNull AppCompatTextView textViewValue2, @NonNull AppCompatTextView textViewValue3,
      @NonNull AppCompatTextView textViewValue4) {
    this.rootView = rootView;
    this.guideline40Horizontal = guideline40Horizontal;
    this.guideline50Vertical = guideline50Vertical;
    this.linLay1 = linLay1;
    this.linLay2 = linLay2;
    this.linLay3 = linLay3;
    this.linLay4 = linLay4;
    this.rootViewPrompt = rootViewPrompt;
    this.textViewElapsedTime = textViewElapsedTime;
    this.textViewUnit1 = textViewUnit1;
    this.textViewUnit2 = textViewUnit2;
    this.textViewUnit3 = textViewUnit3;
    this.textViewUnit4 = textViewUnit4;
    this.textViewValue1 = textViewValue1;
    this.textViewValue2 = textViewValue2;
    this.textViewValue3 = textViewValue3;
    this.textViewValue4 = textViewValue4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same ConstraintLayout that bind received and cast.
    return rootView;
  }

  @NonNull
  public static FocusView3plusItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FocusView3plusItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params; attaching happens below and then needs parent to be
    // non-null, or addView fails.
    View root = inflater.inflate(R.layout.focus_view_3plus_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FocusView3plusItemsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the first missing ID in the order guidelines,
    // LinearLayouts 1 to 4, elapsed time, units 1 to 4, values 1 to 4. For example, if only
    // text_view_value_2 is missing, id holds it and the message names it.
    missingId: {
      id = R.id.guideline_40_horizontal;
      Guideline guideline40Horizontal = ViewBindings.findChildViewById(rootView, id);
      if (guideline40Horizontal == null) {
        break missingId;
      }

      id = R.id.guideline_50_vertical;
      Guideline guideline50Vertical = ViewBindings.findChildViewById(rootView, id);
      if (guideline50Vertical == null) {
        break missingId;
      }

      id = R.id.lin_lay1;
      LinearLayout linLay1 = ViewBindings.findChildViewById(rootView, id);
      if (linLay1 == null) {
        break missingId;
      }

      id = R.id.lin_lay2;
      LinearLayout linLay2 = ViewBindings.findChildViewById(rootView, id);
      if (linLay2 == null) {
        break missingId;
      }

      id = R.id.lin_lay3;
      LinearLayout linLay3 = ViewBindings.findChildViewById(rootView, id);
      if (linLay3 == null) {
        break missingId;
      }

      id = R.id.lin_lay4;
      LinearLayout linLay4 = ViewBindings.findChildViewById(rootView, id);
      if (linLay4 == null) {
        break missingId;
      }

      // The cast comes after the guideline and LinearLayout lookups, so one of those missing is
      // reported before a root of the wrong type throws ClassCastException.
      ConstraintLayout rootViewPrompt = (ConstraintLayout) rootView;

      id = R.id.text_view_elapsed_time;
      AppCompatTextView textViewElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewElapsedTime == null) {
        break missingId;
      }

      id = R.id.text_view_unit_1;
      AppCompatTextView textViewUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewUnit1 == null) {
        break missingId;
      }

      id = R.id.text_view_unit_2;
      AppCompatTextView textViewUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewUnit2 == null) {
        break missingId;
      }

      id = R.id.text_view_unit_3;
      AppCompatTextView textViewUnit3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewUnit3 == null) {
        break missingId;
      }

      id = R.id.text_view_unit_4;
      AppCompatTextView textViewUnit4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewUnit4 == null) {
        break missingId;
      }

      id = R.id.text_view_value_1;
      AppCompatTextView textViewValue1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewValue1 == null) {
        break missingId;
      }

      id = R.id.text_view_value_2;
      AppCompatTextView textViewValue2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewValue2 == null) {
        break missingId;
      }

      id = R.id.text_view_value_3;
      AppCompatTextView textViewValue3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewValue3 == null) {
        break missingId;
      }

      id = R.id.text_view_value_4;
      AppCompatTextView textViewValue4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewValue4 == null) {
        break missingId;
      }

      // The argument order must match the constructor exactly; every argument shares one view type
      // within a group, so a swap would still compile but wire the wrong view.
      return new FocusView3plusItemsBinding((ConstraintLayout) rootView, guideline40Horizontal,
          guideline50Vertical, linLay1, linLay2, linLay3, linLay4, rootViewPrompt,
          textViewElapsedTime, textViewUnit1, textViewUnit2, textViewUnit3, textViewUnit4,
          textViewValue1, textViewValue2, textViewValue3, textViewValue4);
    }
    // The numeric ID is turned into its package:type/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the first missing view, which tells which layout ID
    // is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
