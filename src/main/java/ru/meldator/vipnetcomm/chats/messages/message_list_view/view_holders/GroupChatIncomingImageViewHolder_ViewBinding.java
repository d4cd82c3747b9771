/*
 * Wires the group-chat incoming image holder's name view, avatar placeholder and unknown-contact
 * string after the parent image binding has run, and clears the two views on unbind before handing
 * over to the parent.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public final class GroupChatIncomingImageViewHolder_ViewBinding extends ImageViewHolder_ViewBinding {
  private GroupChatIncomingImageViewHolder target;

  public GroupChatIncomingImageViewHolder_ViewBinding(GroupChatIncomingImageViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Throws when the layout lacks a view with this id, quoting the field name in the message.
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.avatarPlaceholder = Utils.findRequiredView(source, R.id.avatar_placeholder, "field 'avatarPlaceholder'");
    Context context = source.getContext();
    Resources res = context.getResources();
    // The string is read once from the view's resources; unbind leaves it in place and only nulls
    // the views.
    target.unknownContact = res.getString(R.string.unknown_contact);
  }

  @Override
  public void unbind() {
    GroupChatIncomingImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a repeated unbind throws instead of clearing twice.
    this.target = null;

    target.userName = null;
    target.avatarPlaceholder = null;

    super.unbind();
  }
}
