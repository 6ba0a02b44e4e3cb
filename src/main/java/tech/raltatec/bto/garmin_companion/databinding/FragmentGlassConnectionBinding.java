/*
 * Binds the fragment_glass_connection layout and keeps typed references to its scan button, two
 * guidelines, loader and scan result list. Both inflate overloads build the view tree and pass it
 * to bind, or a caller that already holds the root calls bind directly. bind resolves every
 * required child once and throws if any is absent, so every field of a returned instance is
 * non-null.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;
import tech.raltatec.bto.garmin_companion.common.view.ToozFloatingActionButton;

public final class FragmentGlassConnectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToozFloatingActionButton buttonScan;

  @NonNull
  public final Guideline guidelineHorizontalLower;

  @NonNull
  public final Guideline guidelineHorizontalUpper;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final RecyclerView scanResultRecyclerview;

  /**
   * Private, so the only way to get an instance is through bind, after every view has been
   * checked.
   */
  private FragmentGlassConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToozFloatingActionButton buttonScan,
      @NonNull Guideline guidelineHorizontalLower, @NonNull Guideline guidelineHorizontalUpper,
      @NonNull ProgressBar loader, @NonNull RecyclerView scanResultRecyclerview) {
    this.rootView = rootView;
    this.buttonScan = buttonScan;
    this.guidelineHorizontalLower = guidelineHorizontalLower;
    this.guidelineHorizontalUpper = guidelineHorizontalUpper;
    this.loader = loader;
    this.scanResultRecyclerview = scanResultRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGlassConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGlassConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, with attach
    // forced to false. This way bind receives the layout's own root rather than the parent, and
    // addView below does any attaching.
    View root = inflater.inflate(R.layout.fragment_glass_connection, parent, false);
    // If attachToParent is true and parent is null, addView fails here, so a caller asking to
    // attach must supply a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGlassConnectionBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup, so after a break id names the missing view. Only the
    // first absent view in this order is reported: if loader and the recycler view are both
    // missing, the message names loader.
    missingId: {
      id = R.id.button_scan;
      ToozFloatingActionButton buttonScan = ViewBindings.findChildViewById(rootView, id);
      if (buttonScan == null) {
        break missingId;
      }

      id = R.id.guideline_horizontal_lower;
      Guideline guidelineHorizontalLower = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontalLower == null) {
        break missingId;
      }

      id = R.id.guideline_horizontal_upper;
      Guideline guidelineHorizontalUpper = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontalUpper == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.scan_result_recyclerview;
      RecyclerView scanResultRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (scanResultRecyclerview == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, otherwise this cast throws
      // ClassCastException.
      return new FragmentGlassConnectionBinding((ConstraintLayout) rootView, buttonScan,
          guidelineHorizontalLower, guidelineHorizontalUpper, loader, scanResultRecyclerview);
    }
    // Reached only through a break; turns the integer id back into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
