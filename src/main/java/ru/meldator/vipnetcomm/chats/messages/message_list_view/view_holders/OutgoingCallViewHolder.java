/*
 * Binds an outgoing call row, choosing the icon and text from the call's outgoing type and the
 * bubble shape from its group position.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIOutgoingCall;
import ru.meldator.vipnetcomm.common.events.call.CallOutgoingType;
import ru.meldator.vipnetcomm.common.events.call.CallTypeKt;

class OutgoingCallViewHolder extends CallViewHolder<LIOutgoingCall> {

  OutgoingCallViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(LIOutgoingCall listItem, int position, CitationClickListener citationClickListener) {
    // The call view holder it extends binds the common call fields first; this class only sets the
    // outgoing-specific icon, text and background.
    super.bind(listItem, position, citationClickListener);

    // The outgoing type comes from the event and supplies both the icon resource and the
    // description string.
    CallOutgoingType type = CallTypeKt.getCallOutgoingType(listItem.event);
    iconView.setImageResource(type.getIconId());
    callTextView.setText(type.getDescriptionId());

    // Only a group footer gets the tailed bubble. Earlier messages in a run use the plain outgoing
    // bubble.
    bubble.setBackgroundResource(
        listItem.isGroupFooter() ? R.drawable.msg_bubble_out_tailed : R.drawable.msg_bubble_out);
  }
}
