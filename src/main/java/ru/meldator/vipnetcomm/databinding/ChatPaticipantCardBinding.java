/*
 * Gives typed access to the avatar, name text and remove button of the chat_paticipant_card
 * layout. inflate creates the view tree and hands it to bind, which looks the three views up in
 * order and throws at the first one missing, so a returned instance always has all of them.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ChatPaticipantCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final FrameLayout remove;

  private ChatPaticipantCardBinding(@NonNull FrameLayout rootView, @NonNull Avatar avatar,
      @NonNull TextView name, @NonNull FrameLayout remove) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.name = name;
    this.remove = remove;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatPaticipantCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatPaticipantCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but attaching by hand gives the root the parent's layout params; with
    // attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.chat_paticipant_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatPaticipantCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // avatar and name use ids from another package's R class, while remove uses this app's;
      // findViewById matches only the integer, so the layout must carry views with these same ids.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(com.vipnet.connect.R.id.avatar);
      if (avatar == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(com.vipnet.connect.R.id.name);
      if (name == null) {
        break missingId;
      }

      id = R.id.remove;
      FrameLayout remove = rootView.findViewById(R.id.remove);
      if (remove == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root passed in is not a FrameLayout.
      return new ChatPaticipantCardBinding((FrameLayout) rootView, avatar, name, remove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
