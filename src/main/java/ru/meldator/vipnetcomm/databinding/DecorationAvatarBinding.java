/*
 * Inflates or wraps the decoration_avatar layout and exposes its FrameLayout root and its single
 * Avatar child. Both inflate overloads end in bind. bind looks up the avatar by id and throws a
 * NullPointerException naming that id if it is absent. A returned binding therefore never holds a
 * null view.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class DecorationAvatarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Avatar avatar;

  private DecorationAvatarBinding(@NonNull FrameLayout rootView, @NonNull Avatar avatar) {
    this.rootView = rootView;
    this.avatar = avatar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DecorationAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DecorationAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build the root's layout params from
    // parent without attaching it. Attachment happens below only when asked, and in that case
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.decoration_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DecorationAvatarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves this block with id still holding the lookup that failed, so the message after
    // the block names exactly that view.
    missingId: {
      // The avatar id is read from another package's R class, not from the one the layout comes
      // from. The lookup succeeds only if the avatar view in decoration_avatar carries that same
      // id value.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other view type passed to bind throws
      // ClassCastException here.
      return new DecorationAvatarBinding((FrameLayout) rootView, avatar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
