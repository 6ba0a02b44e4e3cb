/*
 * Binds the fragment_watch_connection layout, giving typed access to its connect, disconnect and
 * retry text buttons, state icon and progress bar, name and explanation texts, the anchor button,
 * a glasses container and a nested ConstraintLayout. inflate produces the root and delegates to
 * bind, which resolves eleven child views in a fixed order. It either returns a fully populated,
 * immutable binding or throws naming the first view not found.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;
import tech.raltatec.bto.garmin_companion.common.view.ToozFloatingActionButton;

/**
 * Fields are final and assigned once, so a binding never tracks later changes to the view tree
 * such as views removed at runtime.
 */
public final class FragmentWatchConnectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToozFloatingActionButton anchorView;

  @NonNull
  public final TextView buttonConnect;

  @NonNull
  public final TextView buttonDisconnect;

  @NonNull
  public final TextView buttonTryAgain;

  @NonNull
  public final AppCompatTextView connectionExplanationTextview;

  @NonNull
  public final AppCompatTextView explanationTextView;

  @NonNull
  public final ImageView iconState;

  @NonNull
  public final LinearLayout imageGlasses;

  @NonNull
  public final ProgressBar progressState;

  @NonNull
  public final TextView textName;

  /**
   * A ConstraintLayout nested inside the root, distinct from the root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout watchLayoutContainer;

  /**
   * Private constructor; bind is the single place that creates instances, after every argument has
   * been found.
   */
  private FragmentWatchConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToozFloatingActionButton anchorView, @NonNull TextView buttonConnect,
      @NonNull TextView buttonDisconnect, @NonNull TextView buttonTryAgain,
      @NonNull AppCompatTextView connectionExplanationTextview,
      @NonNull AppCompatTextView explanationTextView, @NonNull ImageView iconState,
      @NonNull LinearLayout imageGlasses, @NonNull ProgressBar progressState,
      @NonNull TextView textName, @NonNull ConstraintLayout watchLayoutContainer) {
    this.rootView = rootView;
    this.anchorView = anchorView;
    this.buttonConnect = buttonConnect;
    this.buttonDisconnect = buttonDisconnect;
    this.buttonTryAgain = buttonTryAgain;
    this.connectionExplanationTextview = connectionExplanationTextview;
    this.explanationTextView = explanationTextView;
    this.iconState = iconState;
    this.imageGlasses = imageGlasses;
    this.progressState = progressState;
    this.textName = textName;
    this.watchLayoutContainer = watchLayoutContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWatchConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no container: no parent layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWatchConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is always the layout's top view that bind expects to cast.
    // parent only influences the root's layout params.
    View root = inflater.inflate(R.layout.fragment_watch_connection, parent, false);
    // When attaching is requested, a non-null parent is required, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWatchConnectionBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, on the break below, it still holds the id of the
    // view that was not found.
    missingId: {
      id = R.id.anchor_view;
      ToozFloatingActionButton anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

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

      // The same id exists in the watch configuration layout. There is no clash, because lookups
      // here are scoped to the rootView passed in.
      id = R.id.connection_explanation_textview;
      AppCompatTextView connectionExplanationTextview = ViewBindings.findChildViewById(rootView, id);
      if (connectionExplanationTextview == null) {
        break missingId;
      }

      id = R.id.explanation_text_view;
      AppCompatTextView explanationTextView = ViewBindings.findChildViewById(rootView, id);
      if (explanationTextView == null) {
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

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.watch_layout_container;
      ConstraintLayout watchLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (watchLayoutContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout whose root is another type fails here with
      // ClassCastException.
      return new FragmentWatchConnectionBinding((ConstraintLayout) rootView, anchorView,
          buttonConnect, buttonDisconnect, buttonTryAgain, connectionExplanationTextview,
          explanationTextView, iconState, imageGlasses, progressState, textName, watchLayoutContainer);
    }
    // Only the break path reaches this point. The id is resolved to its resource name, so the
    // NullPointerException message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
