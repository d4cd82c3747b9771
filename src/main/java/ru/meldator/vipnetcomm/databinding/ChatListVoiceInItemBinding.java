/*
 * Binds the incoming voice message row, the chat_list_voice_in_item layout, whose FrameLayout root
 * contains an avatar placeholder, a bubble and three included sub-layouts. Those sub-layouts are
 * bound by other binding classes. bind finds each sub-layout's root view by id and hands it to
 * that class's bind, storing the resulting nested holder. The nested holders differ from the
 * outgoing row's only by the extra avatar placeholder.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.MessageTextBubbleLayout;

public final class ChatListVoiceInItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Space avatarPlaceholder;

  @NonNull
  public final ChatListVoiceBaseBinding baseContent;

  @NonNull
  public final MessageTextBubbleLayout bubble;

  @NonNull
  public final ChatListCitationIconBinding citationIcon;

  @NonNull
  public final ChatListMsgTextIndicatorBinding indicator;

  @NonNull
  public final FrameLayout itemLayout;

  private ChatListVoiceInItemBinding(@NonNull FrameLayout rootView,
      @NonNull Space avatarPlaceholder, @NonNull ChatListVoiceBaseBinding baseContent,
      @NonNull MessageTextBubbleLayout bubble, @NonNull ChatListCitationIconBinding citationIcon,
      @NonNull ChatListMsgTextIndicatorBinding indicator, @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
    this.avatarPlaceholder = avatarPlaceholder;
    this.baseContent = baseContent;
    this.bubble = bubble;
    this.citationIcon = citationIcon;
    this.indicator = indicator;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListVoiceInItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListVoiceInItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached with the parent supplying layout parameters. addView then
    // attaches it when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_list_voice_in_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListVoiceInItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.avatar_placeholder;
      Space avatarPlaceholder = rootView.findViewById(id);
      if (avatarPlaceholder == null) {
        break missingId;
      }

      // The base_content view must be the root of a chat_list_voice_base tree, because
      // ChatListVoiceBaseBinding.bind requires a ConstraintLayout with all ten of its children.
      id = R.id.base_content;
      View baseContent = rootView.findViewById(id);
      if (baseContent == null) {
        break missingId;
      }
      // If a child inside base_content is missing, the nested bind throws its own
      // NullPointerException naming that inner id. The exception leaves this method before bubble
      // is even searched.
      ChatListVoiceBaseBinding binding_baseContent = ChatListVoiceBaseBinding.bind(baseContent);

      id = R.id.bubble;
      MessageTextBubbleLayout bubble = rootView.findViewById(id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.citation_icon;
      View citationIcon = rootView.findViewById(id);
      if (citationIcon == null) {
        break missingId;
      }
      // The citation_icon subtree is checked by ChatListCitationIconBinding.bind. Nothing here
      // catches what it throws, so any failure passes straight to the caller.
      ChatListCitationIconBinding binding_citationIcon = ChatListCitationIconBinding.bind(citationIcon);

      id = R.id.indicator;
      View indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }
      // ChatListMsgTextIndicatorBinding.bind casts the view found under indicator to LinearLayout,
      // and then needs msg_indicator and msg_time inside it.
      ChatListMsgTextIndicatorBinding binding_indicator = ChatListMsgTextIndicatorBinding.bind(indicator);

      // itemLayout is the root itself. The cast runs only after every lookup and nested bind has
      // succeeded.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ChatListVoiceInItemBinding((FrameLayout) rootView, avatarPlaceholder,
          binding_baseContent, bubble, binding_citationIcon, binding_indicator, itemLayout);
    }
    // Only failures of this method's own lookups arrive here. Missing views inside the included
    // sub-layouts are reported by their nested bind calls.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
