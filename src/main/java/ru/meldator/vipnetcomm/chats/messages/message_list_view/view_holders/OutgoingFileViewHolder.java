/*
 * Binds an outgoing file row by adding a delivery status icon and the outgoing bubble to the
 * shared file binding. The delivery state from the event is mapped to one of the ChatMessageStatus
 * values, whose icon is then shown.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIOutgoingFile;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

class OutgoingFileViewHolder extends FileViewHolder<LIOutgoingFile> {

  OutgoingFileViewHolder(View itemView) {
    super(itemView);
    // Shown from construction, so the status icon is visible even before a state is known.
    indicator.setVisibility(View.VISIBLE);
  }

  @Override
  public void bind(LIOutgoingFile item, int position, CitationClickListener citationClickListener) {
    super.bind(item, position, citationClickListener);
    EventInfo.OutgoingEventState outState = item.event.getOutState();
    // With a null state the indicator keeps whatever image it had, which may come from a previous
    // bind of this recycled row.
    if (outState != null) {
      ChatMessageStatus status = getStatus(outState);
      indicator.setVisibility(View.VISIBLE);
      indicator.setImageResource(status.iconDrawableId);
    }

    // Only a group footer gets the tailed bubble.
    bubble.setBackgroundResource(
        item.isGroupFooter() ? R.drawable.msg_bubble_out_tailed : R.drawable.msg_bubble_out);
  }

  /**
   * Partial delivery still counts as SENT and partial reading as DELIVERED. For example,
   * PARTIALLY_DELIVERED_PARTIALLY_READ shows the SENT icon. SENDING and any unlisted state map to
   * NEW.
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
