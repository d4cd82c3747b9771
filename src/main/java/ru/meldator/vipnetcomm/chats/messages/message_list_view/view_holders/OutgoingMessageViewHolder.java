/*
 * Binds an outgoing text-message row on top of the shared message binding, adding a delivery
 * status icon and the outgoing bubble. The state from the text message is mapped to one of the
 * ChatMessageStatus values, and that status's icon is shown in the indicator.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIOutgoingMessage;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

class OutgoingMessageViewHolder extends MessageViewHolder<LIOutgoingMessage> {

  OutgoingMessageViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(LIOutgoingMessage item, int position, CitationClickListener citationClickListener) {
    // The text, time, citation and padding are bound first; only the indicator and background are
    // set here.
    super.bind(item, position, citationClickListener);
    TextMessageInfo textMessage = item.event;
    // Without an event the indicator is given the error icon but left hidden.
    if (textMessage != null) {
      EventInfo.OutgoingEventState outState = textMessage.getOutState();
      // A null state leaves the indicator as set by an earlier bind of this recycled row.
      if (outState != null) {
        ChatMessageStatus status = getStatus(outState);
        indicatorView.setVisibility(View.VISIBLE);
        indicatorView.setImageResource(status.iconDrawableId);
      }
    } else {
      indicatorView.setImageResource(ChatMessageStatus.ERROR.iconDrawableId);
      indicatorView.setVisibility(View.GONE);
    }

    // Only a group footer gets the tailed bubble.
    bubble.setBackgroundResource(
        item.isGroupFooter() ? R.drawable.msg_bubble_out_tailed : R.drawable.msg_bubble_out);
  }

  /**
   * Follows the same mapping as the other outgoing holders. Partial states fall to the weaker
   * status, for example PARTIALLY_READ shows DELIVERED, and SENDING, like any unlisted state,
   * shows NEW.
   */
  private ChatMessageStatus getStatus(EventInfo.OutgoingEventState outState) {
    switch (outState) {
      case SENT:
      case PARTIALLY_DELIVERED:
      case PARTIALLY_DELIVERED_PARTIALLY_READ:
        return ChatMessageStatus.SENT;
      case DELIVERED:
      case PARTIALLY_READ:
        return ChatMessageStatus.DELIVERED;
      case READ:
        return ChatMessageStatus.READ;
      case SENDING:
        return ChatMessageStatus.NEW;
      case FAILED:
        return ChatMessageStatus.NOT_DELIVERED;
      default:
        return ChatMessageStatus.NEW;
    }
  }
}
