/*
 * Binds the item_glasses_wrapper layout, which exposes no child views, only its ConstraintLayout
 * root. inflate creates the root and hands it to bind, which just checks it for null and casts it.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import tech.raltatec.bto.garmin_companion.R;

public final class ItemGlassesWrapperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ItemGlassesWrapperBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGlassesWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGlassesWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned View is the wrapper root itself; the parent only contributes
    // layout params.
    View root = inflater.inflate(R.layout.item_glasses_wrapper, parent, false);
    // Requesting attachment with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGlassesWrapperBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only validation; the message is just the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new ItemGlassesWrapperBinding((ConstraintLayout) rootView);
  }
}
