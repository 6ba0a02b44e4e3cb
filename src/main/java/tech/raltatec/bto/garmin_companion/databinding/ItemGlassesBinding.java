/*
 * Binds the item_glasses layout, exposing its connect, disconnect and retry text buttons, state
 * icon and progress bar, glasses container, and address and name texts. inflate builds the view
 * and passes the root to bind. bind fetches the eight children by id in a fixed order and
 * constructs the binding only when none is missing; otherwise it throws, naming the first absent
 * id. The fields are set once and never reassigned.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

/**
 * Shares several ids with the watch connection layout. Each bind searches only its own root, so
 * the two bindings do not interfere.
 */
public final class ItemGlassesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonConnect;

  @NonNull
  public final TextView buttonDisconnect;

  @NonNull
  public final TextView buttonTryAgain;

  @NonNull
  public final ImageView iconState;

  @NonNull
  public final LinearLayout imageGlasses;

  @NonNull
  public final ProgressBar progressState;

  @NonNull
  public final TextView textAddress;

  @NonNull
  public final TextView textName;

  /**
   * Only bind calls this, so each argument has already passed its null check.
   */
  private ItemGlassesBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonConnect,
      @NonNull TextView buttonDisconnect, @NonNull TextView buttonTryAgain,
      @NonNull ImageView iconState, @NonNull LinearLayout imageGlasses,
      @NonNull ProgressBar progressState, @NonNull TextView textAddress,
      @NonNull TextView textName) {
    this.rootView = rootView;
    this.buttonConnect = buttonConnect;
    this.buttonDisconnect = buttonDisconnect;
    this.buttonTryAgain = buttonTryAgain;
    this.iconState = iconState;
    this.imageGlasses = imageGlasses;
    this.progressState = progressState;
    this.textAddress = textAddress;
    this.textName = textName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGlassesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone: no container supplies layout params and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGlassesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root the parent's layout params while still
    // returning the item's own root for bind.
    View root = inflater.inflate(R.layout.item_glasses, parent, false);
    // Attaching is manual; a true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGlassesBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, and because id was set just before it, the error
    // below names exactly that view. Only the first missing view is reported.
    missingId: {
      id = R.id.button_connect;
      TextView buttonConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.button_disconnect;
      TextView buttonDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisconnect == null) {
        break missingId;
      }

      id = R.id.button_try_again;
      TextView buttonTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (buttonTryAgain == null) {
        break missingId;
      }

      id = R.id.icon_state;
      ImageView iconState = ViewBindings.findChildViewById(rootView, id);
      if (iconState == null) {
        break missingId;
      }

      id = R.id.image_glasses;
      LinearLayout imageGlasses = ViewBindings.findChildViewById(rootView, id);
      if (imageGlasses == null) {
        break missingId;
      }

      id = R.id.progress_state;
      ProgressBar progressState = ViewBindings.findChildViewById(rootView, id);
      if (progressState == null) {
        break missingId;
      }

      id = R.id.text_address;
      TextView textAddress = ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // Requires the item's root to be a ConstraintLayout; another root type throws
      // ClassCastException here.
      return new ItemGlassesBinding((ConstraintLayout) rootView, buttonConnect, buttonDisconnect,
          buttonTryAgain, iconState, imageGlasses, progressState, textAddress, textName);
    }
    // Resolves the stored id to its resource name for a readable exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
