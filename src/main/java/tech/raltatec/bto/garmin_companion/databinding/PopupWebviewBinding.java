/*
 * Wraps the popup_webview layout, a ConstraintLayout root holding one WebView, so callers reach
 * the WebView through a typed field. Both inflate paths build the tree and hand it to bind, which
 * finds the WebView by ID or throws.
 */
package tech.raltatec.bto.garmin_companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.raltatec.bto.garmin_companion.R;

public final class PopupWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView popupWebView;

  private PopupWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull WebView popupWebView) {
    this.rootView = rootView;
    this.popupWebView = popupWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent, when given, only supplies layout parameters; attaching happens in the next
    // step, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.popup_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWebviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id = R.id.popupWebView;
    WebView popupWebView = ViewBindings.findChildViewById(rootView, id);
    if (popupWebView == null) {
      // getResourceName gives the ID in package:type/entry form, so the message ends in
      // id/popupWebView.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast expects the layout's root to be a ConstraintLayout.
    return new PopupWebviewBinding((ConstraintLayout) rootView, popupWebView);
  }
}
