/*
 * Binds the layout_tooz_floating_button layout, whose root is a LinearLayout, and exposes a card,
 * its image and text, and a title text. inflate builds the tree and passes the root to bind. bind
 * finds the four children by id in a fixed order and builds an immutable binding, or throws naming
 * the first one not found.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

public final class LayoutToozFloatingButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView cardImageView;

  @NonNull
  public final TextView cardTextView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private; bind is the only caller and has already checked every view for null.
   */
  private LayoutToozFloatingButtonBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView cardImageView, @NonNull TextView cardTextView,
      @NonNull CardView cardView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.cardImageView = cardImageView;
    this.cardTextView = cardTextView;
    this.cardView = cardView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToozFloatingButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToozFloatingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so bind receives the LinearLayout root rather than the parent; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.layout_tooz_floating_button, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToozFloatingButtonBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the id of the missing view. For
    // example, if both card_view and title_text_view are missing, only card_view is reported.
    missingId: {
      id = R.id.card_image_view;
      AppCompatImageView cardImageView = ViewBindings.findChildViewById(rootView, id);
      if (cardImageView == null) {
        break missingId;
      }

      id = R.id.card_text_view;
      TextView cardTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardTextView == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Unlike the other layouts, this root is cast to LinearLayout; a different root type throws
      // ClassCastException.
      return new LayoutToozFloatingButtonBinding((LinearLayout) rootView, cardImageView,
          cardTextView, cardView, titleTextView);
    }
    // Reached only via break; converts the id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
