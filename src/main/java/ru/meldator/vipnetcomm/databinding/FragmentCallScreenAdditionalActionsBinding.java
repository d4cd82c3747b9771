/*
 * Binds the additional call screen actions layout to four TextView references, one per action
 * entry. inflate builds the view tree and delegates to bind. bind checks each child by id in a
 * fixed order, then builds the binding from a root that must be a ConstraintLayout. If any child
 * is missing, the resource name of the first missing id is reported in a NullPointerException.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FragmentCallScreenAdditionalActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView audioOnly;

  @NonNull
  public final TextView dtmf;

  @NonNull
  public final TextView goToChat;

  @NonNull
  public final TextView screenShare;

  /**
   * Private, so every instance comes from bind and holds four non-null views taken from one tree.
   */
  private FragmentCallScreenAdditionalActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView audioOnly, @NonNull TextView dtmf, @NonNull TextView goToChat,
      @NonNull TextView screenShare) {
    this.rootView = rootView;
    this.audioOnly = audioOnly;
    this.dtmf = dtmf;
    this.goToChat = goToChat;
    this.screenShare = screenShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallScreenAdditionalActionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallScreenAdditionalActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams during inflation; adding to it happens below. A true
    // attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_call_screen_additional_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallScreenAdditionalActionsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookup order is audio_only, dtmf, go_to_chat, screen_share. When several are missing, the
      // error names the earliest one in this order.
      id = R.id.audio_only;
      TextView audioOnly = rootView.findViewById(id);
      if (audioOnly == null) {
        break missingId;
      }

      id = R.id.dtmf;
      TextView dtmf = rootView.findViewById(id);
      if (dtmf == null) {
        break missingId;
      }

      id = R.id.go_to_chat;
      TextView goToChat = rootView.findViewById(id);
      if (goToChat == null) {
        break missingId;
      }

      id = R.id.screen_share;
      TextView screenShare = rootView.findViewById(id);
      if (screenShare == null) {
        break missingId;
      }

      // Reached only after all four checks pass. The cast requires a ConstraintLayout root.
      return new FragmentCallScreenAdditionalActionsBinding((ConstraintLayout) rootView, audioOnly,
          dtmf, goToChat, screenShare);
    }
    // Uses the id value left by the failed step to build a readable name in the package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
