/*
 * Binds one switchable settings row from the switchable_settings_item layout: a ConstraintLayout
 * root with an icon, a title, a switch and a FrameLayout overlay. inflate builds the row from the
 * layout, optionally adds it to a parent, and passes it to bind. bind resolves the four views by
 * ID in a fixed order and returns the binding, or throws for the first one that is absent. Callers
 * then reach the child views through the final fields and the row itself through getRoot.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

public final class SwitchableSettingsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final SwitchCompat settingsSwitch;

  @NonNull
  public final AppCompatTextView title;

  private SwitchableSettingsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icon, @NonNull FrameLayout overlay,
      @NonNull SwitchCompat settingsSwitch, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.overlay = overlay;
    this.settingsSwitch = settingsSwitch;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchableSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchableSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent set to false keeps parent as a source of layout parameters
    // only; the row is added to the parent below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.switchable_settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchableSettingsItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run icon, overlay, settings_switch, title, and id keeps the last ID tried: if only
    // the switch is absent, the break leaves id as R.id.settings_switch and the message ends in
    // id/settings_switch.
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.settings_switch;
      SwitchCompat settingsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitch == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast.
      return new SwitchableSettingsItemBinding((ConstraintLayout) rootView, icon, overlay,
          settingsSwitch, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
