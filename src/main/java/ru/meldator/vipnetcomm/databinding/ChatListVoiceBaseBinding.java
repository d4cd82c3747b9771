/*
 * Binds the chat_list_voice_base layout, a ConstraintLayout that holds ten views, including a
 * FileMessageButton, a WavePreview, play and citation views, and several labels. inflate creates
 * the tree and calls bind, and bind resolves every child by id in a fixed order. The voice in and
 * out item bindings also call bind directly on their base_content subview, so a change to this
 * layout's ids affects both of them.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileMessageButton;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.WavePreview;

/**
 * Each public field refers to a view inside the same root. The holder keeps no state of its own
 * apart from these references.
 */
public final class ChatListVoiceBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FileMessageButton actionButton;

  @NonNull
  public final FrameLayout citation;

  @NonNull
  public final View citationBackground;

  @NonNull
  public final Space indicatorSpace;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView labelForwarded;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final TextView userName;

  @NonNull
  public final WavePreview wave;

  private ChatListVoiceBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull FileMessageButton actionButton, @NonNull FrameLayout citation,
      @NonNull View citationBackground, @NonNull Space indicatorSpace, @NonNull TextView info,
      @NonNull TextView labelForwarded, @NonNull TextView msgText, @NonNull ImageView playButton,
      @NonNull TextView userName, @NonNull WavePreview wave) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.citation = citation;
    this.citationBackground = citationBackground;
    this.indicatorSpace = indicatorSpace;
    this.info = info;
    this.labelForwarded = labelForwarded;
    this.msgText = msgText;
    this.playButton = playButton;
    this.userName = userName;
    this.wave = wave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListVoiceBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListVoiceBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only drives layout parameters at this point. When attachToParent is true, addView
    // below attaches the root and requires the parent to be non-null.
    View root = inflater.inflate(R.layout.chat_list_voice_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListVoiceBaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ten lookups run from actionButton to wave. The first null breaks out with id set to that
    // child, so a layout lacking both info and wave reports info. Each typed assignment casts the
    // result, and a child of the wrong class throws ClassCastException instead.
    missingId: {
      id = R.id.actionButton;
      FileMessageButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.citation;
      FrameLayout citation = rootView.findViewById(id);
      if (citation == null) {
        break missingId;
      }

      id = R.id.citation_background;
      // This child is held as a plain View, so any view class with the citation_background id is
      // accepted.
      View citationBackground = rootView.findViewById(id);
      if (citationBackground == null) {
        break missingId;
      }

      id = R.id.indicatorSpace;
      Space indicatorSpace = rootView.findViewById(id);
      if (indicatorSpace == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.label_forwarded;
      TextView labelForwarded = rootView.findViewById(id);
      if (labelForwarded == null) {
        break missingId;
      }

      id = R.id.msg_text;
      TextView msgText = rootView.findViewById(id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.wave;
      WavePreview wave = rootView.findViewById(id);
      if (wave == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found. A root of another
      // class therefore fails here rather than at the start.
      return new ChatListVoiceBaseBinding((ConstraintLayout) rootView, actionButton, citation,
          citationBackground, indicatorSpace, info, labelForwarded, msgText, playButton, userName,
          wave);
    }
    // getResourceName renders the failed id as package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
