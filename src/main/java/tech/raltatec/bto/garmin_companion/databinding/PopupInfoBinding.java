/*
 * Binds the views of the popup_info layout, a LinearLayout root holding three text views, into one
 * object with typed fields. Both inflate overloads build the view tree from the layout and pass it
 * to bind. bind looks up each text view by ID and returns the filled binding, or throws an
 * exception naming the first ID it could not find. The fields are set once in the constructor and
 * never change.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

public final class PopupInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView textViewHelp;

  @NonNull
  public final AppCompatTextView textViewLicense;

  @NonNull
  public final AppCompatTextView textViewPrivacy;

  private PopupInfoBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView textViewHelp,
      @NonNull AppCompatTextView textViewLicense, @NonNull AppCompatTextView textViewPrivacy) {
    this.rootView = rootView;
    this.textViewHelp = textViewHelp;
    this.textViewLicense = textViewLicense;
    this.textViewPrivacy = textViewPrivacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater uses parent only for layout parameters; attaching is done
    // by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID being looked up, so after a break it names the first missing view: if
    // help is found but license is absent, the message ends in id/textViewLicense.
    missingId: {
      id = R.id.textViewHelp;
      AppCompatTextView textViewHelp = ViewBindings.findChildViewById(rootView, id);
      if (textViewHelp == null) {
        break missingId;
      }

      id = R.id.textViewLicense;
      AppCompatTextView textViewLicense = ViewBindings.findChildViewById(rootView, id);
      if (textViewLicense == null) {
        break missingId;
      }

      id = R.id.textViewPrivacy;
      AppCompatTextView textViewPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrivacy == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout.
      return new PopupInfoBinding((LinearLayout) rootView, textViewHelp, textViewLicense,
          textViewPrivacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
