/*
 * Wires the text view and the unknown-contact and chat-created strings of the chat-created holder,
 * and clears the view on unbind.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatUserCreatedChatViewHolder_ViewBinding implements Unbinder {
  private GroupChatUserCreatedChatViewHolder target;

  public GroupChatUserCreatedChatViewHolder_ViewBinding(GroupChatUserCreatedChatViewHolder target, View source) {
    this.target = target;

    // Throws when the layout lacks this id, quoting the field name in the message.
    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.unknownContact = res.getString(R.string.unknown_contact);
    // Both strings are resolved once; unbind only nulls the view.
    target.createdChat = res.getString(R.string.chat_created);
  }

  @Override
  public void unbind() {
    GroupChatUserCreatedChatViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
