/*
 * Wires the avatar placeholder and unknown-contact string for the group-chat incoming text holder
 * once the parent binding has wired the inherited views, and clears the placeholder on unbind.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatIncomingMessageViewHolder_ViewBinding extends IncomingMessageViewHolder_ViewBinding {
  private GroupChatIncomingMessageViewHolder target;

  public GroupChatIncomingMessageViewHolder_ViewBinding(GroupChatIncomingMessageViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no view with this id; the quoted field name appears in the error.
    target.avatarPlaceholder = Utils.findRequiredView(source, R.id.avatar_placeholder, "field 'avatarPlaceholder'");
    Context context = source.getContext();
    Resources res = context.getResources();
    target.unknownContact = res.getString(R.string.unknown_contact);
  }

  @Override
  public void unbind() {
    GroupChatIncomingMessageViewHolder target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarPlaceholder = null;

    super.unbind();
  }
}
