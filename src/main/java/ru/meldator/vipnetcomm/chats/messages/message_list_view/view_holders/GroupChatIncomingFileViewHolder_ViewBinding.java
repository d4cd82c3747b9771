/*
 * Wires the group-chat incoming file holder's name view, avatar placeholder and unknown-contact
 * string after the parent binding has wired the inherited fields. unbind clears the two views and
 * then lets the parent clear its own.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatIncomingFileViewHolder_ViewBinding extends FileViewHolder_ViewBinding {
  private GroupChatIncomingFileViewHolder target;

  public GroupChatIncomingFileViewHolder_ViewBinding(GroupChatIncomingFileViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // The required-view lookups throw when the layout has no view with that id, naming the quoted
    // field in the error.
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.avatarPlaceholder = Utils.findRequiredView(source, R.id.avatar_placeholder, "field 'avatarPlaceholder'");
    Context context = source.getContext();
    Resources res = context.getResources();
    target.unknownContact = res.getString(R.string.unknown_contact);
  }

  @Override
  public void unbind() {
    GroupChatIncomingFileViewHolder target = this.target;
    // Clearing target first makes any second unbind call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userName = null;
    target.avatarPlaceholder = null;

    super.unbind();
  }
}
