/*
 * Wraps the toast dialog layout, whose root is a LinearLayout, and holds a typed reference to its
 * single text view. Both inflate overloads inflate the layout and pass the root to bind, which
 * looks up the text view by ID and builds the binding.
 */
package cn.net.calsatra.chat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.net.calsatra.chat.android.R;

public final class ToastDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toastText;

  private ToastDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView toastText) {
    this.rootView = rootView;
    this.toastText = toastText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand below, so bind always receives
    // the layout root rather than the parent; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.toast_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block returns on success. Breaking out of it means the child was not found, and
    // the code after it turns the ID into its resource name for the exception message.
    missingId: {
      id = R.id.toast_text;
      TextView toastText = ViewBindings.findChildViewById(rootView, id);
      if (toastText == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a LinearLayout.
      return new ToastDialogBinding((LinearLayout) rootView, toastText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
