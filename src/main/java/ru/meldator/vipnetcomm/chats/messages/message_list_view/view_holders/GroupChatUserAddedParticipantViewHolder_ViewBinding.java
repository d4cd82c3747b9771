/*
 * Wires the message text view and the unknown-contact and added-you strings of the
 * participant-added holder, and clears the view on unbind.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatUserAddedParticipantViewHolder_ViewBinding implements Unbinder {
  private GroupChatUserAddedParticipantViewHolder target;

  public GroupChatUserAddedParticipantViewHolder_ViewBinding(GroupChatUserAddedParticipantViewHolder target, View source) {
    this.target = target;

    // Throws when the layout lacks a view with this id, quoting the field name in the error.
    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.unknownContact = res.getString(R.string.unknown_contact);
    // Both strings are resolved once here and are not cleared by unbind.
    target.addedYouToChat = res.getString(R.string.add_you_to_chat);
  }

  @Override
  public void unbind() {
    GroupChatUserAddedParticipantViewHolder target = this.target;
    // A second unbind finds target null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
