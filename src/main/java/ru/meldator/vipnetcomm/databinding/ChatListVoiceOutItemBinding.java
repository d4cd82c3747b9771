/*
 * Binds the outgoing voice message row, the chat_list_voice_out_item layout. Its FrameLayout root
 * holds a bubble and three included sub-layouts, and there is no avatar placeholder. bind finds
 * each sub-layout by id and turns it into a nested binding through that class's own bind. The
 * holder therefore exposes both typed views and nested holders, and callers reach voice controls
 * through baseContent.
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
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.MessageTextBubbleLayout;

public final class ChatListVoiceOutItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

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

  private ChatListVoiceOutItemBinding(@NonNull FrameLayout rootView,
      @NonNull ChatListVoiceBaseBinding baseContent, @NonNull MessageTextBubbleLayout bubble,
      @NonNull ChatListCitationIconBinding citationIcon,
      @NonNull ChatListMsgTextIndicatorBinding indicator, @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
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
  public static ChatListVoiceOutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListVoiceOutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout parameters without attaching. With attachToParent true, addView
    // attaches the root and the parent must be non-null.
    View root = inflater.inflate(R.layout.chat_list_voice_out_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListVoiceOutItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.base_content;
      View baseContent = rootView.findViewById(id);
      if (baseContent == null) {
        break missingId;
      }
      // The nested bind resolves the ten voice views under base_content. Any missing inner id
      // throws from there, so the bubble lookup below never runs.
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
      // Whatever ChatListCitationIconBinding.bind throws is not caught here and reaches the caller
      // directly.
      ChatListCitationIconBinding binding_citationIcon = ChatListCitationIconBinding.bind(citationIcon);

      id = R.id.indicator;
      View indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }
      // The indicator view is cast to LinearLayout inside the nested bind and must contain
      // msg_indicator and msg_time.
      ChatListMsgTextIndicatorBinding binding_indicator = ChatListMsgTextIndicatorBinding.bind(indicator);

      // The root doubles as itemLayout. Because the cast comes last, a non-FrameLayout root fails
      // only after all children have bound.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ChatListVoiceOutItemBinding((FrameLayout) rootView, binding_baseContent, bubble,
          binding_citationIcon, binding_indicator, itemLayout);
    }
    // id names the last of this method's own lookups, one of base_content, bubble, citation_icon
    // or indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
