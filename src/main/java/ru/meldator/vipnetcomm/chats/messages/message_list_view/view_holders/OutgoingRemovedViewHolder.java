/*
 * Binds an outgoing removed-message row: the shared removed binding supplies time, selection and
 * padding, and this class adds a status icon from the event's delivery state and the outgoing
 * bubble.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIRemovedOutgoing;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class OutgoingRemovedViewHolder extends RemovedViewHolder<LIRemovedOutgoing> {

  OutgoingRemovedViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(LIRemovedOutgoing item, int position, CitationClickListener citationClickListener) {
    // Time text, selection listeners and padding come from the shared removed binding before the
    // status is added.
    super.bind(item, position, citationClickListener);
    // There is no null check here. A null state throws NullPointerException at the switch inside
    // getStatus.
    ChatMessageStatus status = getStatus(item.event.getOutState());
    // Always made visible, unlike the message holder, which skips this when there is no state.
    indicatorView.setVisibility(View.VISIBLE);
    indicatorView.setImageResource(status.iconDrawableId);

    // Only a group footer gets the tailed bubble.
    bubble.setBackgroundResource(
        item.isGroupFooter() ? R.drawable.msg_bubble_out_tailed : R.drawable.msg_bubble_out);
  }

  /**
   * Partial delivery maps to SENT and partial reading to DELIVERED. SENDING, like any unlisted
   * state, maps to NEW, and FAILED maps to NOT_DELIVERED.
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
