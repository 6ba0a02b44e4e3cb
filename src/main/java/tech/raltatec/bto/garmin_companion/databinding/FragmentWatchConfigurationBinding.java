/*
 * Binds the fragment_watch_configuration layout, exposing three text views and nine
 * SwitchableSettingsItem switches as final typed fields. inflate creates the view tree from the
 * layout and hands its root to bind. bind looks up each child by id in a fixed order and builds
 * the instance only when all twelve exist; otherwise it throws, naming the first one missing.
 * Callers reach the whole tree through getRoot and the individual controls through the public
 * fields, which never change after construction.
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
import tech.raltatec.bto.garmin_companion.watch_config.view.SwitchableSettingsItem;

/**
 * Holds no state beyond view references, so an instance stays valid only as long as the view tree
 * it was bound to.
 */
public final class FragmentWatchConfigurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView chooseAttributesTextview1;

  @NonNull
  public final AppCompatTextView chooseAttributesTextview2;

  @NonNull
  public final AppCompatTextView connectionExplanationTextview;

  /**
   * Each of these switch fields matches one switch id in the layout. A layout change that renames
   * or removes any of them makes bind throw rather than leave a field null.
   */
  @NonNull
  public final SwitchableSettingsItem switchAverageSpeed;

  @NonNull
  public final SwitchableSettingsItem switchCurentHeartRate;

  @NonNull
  public final SwitchableSettingsItem switchCurrentCadence;

  @NonNull
  public final SwitchableSettingsItem switchCurrentPower;

  @NonNull
  public final SwitchableSettingsItem switchCurrentSpeed;

  @NonNull
  public final SwitchableSettingsItem switchElapsedDistance;

  @NonNull
  public final SwitchableSettingsItem switchMaxHeartRate;

  @NonNull
  public final SwitchableSettingsItem switchMaxPower;

  @NonNull
  public final SwitchableSettingsItem switchMaxSpeed;

  /**
   * Reachable only from bind, which guarantees each argument was found before this runs.
   */
  private FragmentWatchConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView chooseAttributesTextview1,
      @NonNull AppCompatTextView chooseAttributesTextview2,
      @NonNull AppCompatTextView connectionExplanationTextview,
      @NonNull SwitchableSettingsItem switchAverageSpeed,
      @NonNull SwitchableSettingsItem switchCurentHeartRate,
      @NonNull SwitchableSettingsItem switchCurrentCadence,
      @NonNull SwitchableSettingsItem switchCurrentPower,
      @NonNull SwitchableSettingsItem switchCurrentSpeed,
      @NonNull SwitchableSettingsItem switchElapsedDistance,
      @NonNull SwitchableSettingsItem switchMaxHeartRate,
      @NonNull SwitchableSettingsItem switchMaxPower,
      @NonNull SwitchableSettingsItem switchMaxSpeed) {
    this.rootView = rootView;
    this.chooseAttributesTextview1 = chooseAttributesTextview1;
    this.chooseAttributesTextview2 = chooseAttributesTextview2;
    this.connectionExplanationTextview = connectionExplanationTextview;
    this.switchAverageSpeed = switchAverageSpeed;
    this.switchCurentHeartRate = switchCurentHeartRate;
    this.switchCurrentCadence = switchCurrentCadence;
    this.switchCurrentPower = switchCurrentPower;
    this.switchCurrentSpeed = switchCurrentSpeed;
    this.switchElapsedDistance = switchElapsedDistance;
    this.switchMaxHeartRate = switchMaxHeartRate;
    this.switchMaxPower = switchMaxPower;
    this.switchMaxSpeed = switchMaxSpeed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWatchConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout params from a container and is left unattached;
    // the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWatchConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned View is the layout root rather than the parent,
    // and bind can check and cast it. The parent still supplies layout params for the root when
    // given.
    View root = inflater.inflate(R.layout.fragment_watch_configuration, parent, false);
    // Attaching is done by hand after inflation; a true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWatchConfigurationBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below, skipping
    // construction. Assigning id before each lookup keeps it pointing at the view that was not
    // found.
    missingId: {
      id = R.id.choose_attributes_textview1;
      AppCompatTextView chooseAttributesTextview1 = ViewBindings.findChildViewById(rootView, id);
      if (chooseAttributesTextview1 == null) {
        break missingId;
      }

      id = R.id.choose_attributes_textview2;
      AppCompatTextView chooseAttributesTextview2 = ViewBindings.findChildViewById(rootView, id);
      if (chooseAttributesTextview2 == null) {
        break missingId;
      }

      id = R.id.connection_explanation_textview;
      AppCompatTextView connectionExplanationTextview = ViewBindings.findChildViewById(rootView, id);
      if (connectionExplanationTextview == null) {
        break missingId;
      }

      id = R.id.switch_average_speed;
      SwitchableSettingsItem switchAverageSpeed = ViewBindings.findChildViewById(rootView, id);
      if (switchAverageSpeed == null) {
        break missingId;
      }

      // The id is spelled switch_curent_heart_rate, and the layout must use this exact spelling or
      // bind throws here.
      id = R.id.switch_curent_heart_rate;
      SwitchableSettingsItem switchCurentHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (switchCurentHeartRate == null) {
        break missingId;
      }

      id = R.id.switch_current_cadence;
      SwitchableSettingsItem switchCurrentCadence = ViewBindings.findChildViewById(rootView, id);
      if (switchCurrentCadence == null) {
        break missingId;
      }

      id = R.id.switch_current_power;
      SwitchableSettingsItem switchCurrentPower = ViewBindings.findChildViewById(rootView, id);
      if (switchCurrentPower == null) {
        break missingId;
      }

      id = R.id.switch_current_speed;
      SwitchableSettingsItem switchCurrentSpeed = ViewBindings.findChildViewById(rootView, id);
      if (switchCurrentSpeed == null) {
        break missingId;
      }

      id = R.id.switch_elapsed_distance;
      SwitchableSettingsItem switchElapsedDistance = ViewBindings.findChildViewById(rootView, id);
      if (switchElapsedDistance == null) {
        break missingId;
      }

      id = R.id.switch_max_heart_rate;
      SwitchableSettingsItem switchMaxHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (switchMaxHeartRate == null) {
        break missingId;
      }

      id = R.id.switch_max_power;
      SwitchableSettingsItem switchMaxPower = ViewBindings.findChildViewById(rootView, id);
      if (switchMaxPower == null) {
        break missingId;
      }

      id = R.id.switch_max_speed;
      SwitchableSettingsItem switchMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (switchMaxSpeed == null) {
        break missingId;
      }

      // Casting assumes the layout root is a ConstraintLayout; a different root type throws
      // ClassCastException instead of the missing-view error.
      return new FragmentWatchConfigurationBinding((ConstraintLayout) rootView,
          chooseAttributesTextview1, chooseAttributesTextview2, connectionExplanationTextview,
          switchAverageSpeed, switchCurentHeartRate, switchCurrentCadence, switchCurrentPower,
          switchCurrentSpeed, switchElapsedDistance, switchMaxHeartRate, switchMaxPower,
          switchMaxSpeed);
    }
    // Only reached after a break. getResourceName converts the stored id to its package:type/name
    // form so the exception identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
