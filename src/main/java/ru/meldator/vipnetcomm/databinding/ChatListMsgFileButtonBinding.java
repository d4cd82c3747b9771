/*
 * Wraps a small file-action button layout, a FrameLayout root holding an icon and a progress bar.
 * Both inflate overloads hand the new root to bind, which can also be called on an existing root.
 * bind finds the icon and then the progress bar, throwing a NullPointerException that names the
 * first id it cannot find.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListMsgFileButtonBinding implements ViewBinding {
  /**
   * Private; it is reached through getRoot(), typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ProgressBar progress;

  /**
   * Private; bind passes only references it has already found.
   */
  private ChatListMsgFileButtonBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.icon = icon;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListMsgFileButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListMsgFileButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attachment happens below on request, and it needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.chat_list_msg_file_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListMsgFileButtonBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    missingId: {
      // Both ids come from R classes in other packages, not this module's R. The lookup matches
      // whatever value each constant holds, and the error text still resolves the name through
      // rootView's resources.
      id = butterknife.R.id.icon;
      ImageView icon = rootView.findViewById(butterknife.R.id.icon);
      if (icon == null) {
        break missingId;
      }

      // Reached only once icon is found, so with both views absent the exception names icon.
      id = com.vipnet.connect.R.id.progress;
      ProgressBar progress = rootView.findViewById(com.vipnet.connect.R.id.progress);
      if (progress == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ChatListMsgFileButtonBinding((FrameLayout) rootView, icon, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
