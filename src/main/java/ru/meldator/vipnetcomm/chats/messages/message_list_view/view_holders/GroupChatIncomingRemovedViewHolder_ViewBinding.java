/*
 * Wires the avatar placeholder and unknown-contact string for the group-chat removed-message
 * holder after the parent binding, and clears the placeholder before the parent's unbind.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatIncomingRemovedViewHolder_ViewBinding extends IncomingRemovedViewHolder_ViewBinding {
    private GroupChatIncomingRemovedViewHolder target;

    public GroupChatIncomingRemovedViewHolder_ViewBinding(GroupChatIncomingRemovedViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Throws if the layout lacks this id, naming the quoted field in the message.
        target.avatarPlaceholder = Utils.findRequiredView(source, R.id.avatar_placeholder, "field 'avatarPlaceholder'");
        Context context = source.getContext();
        Resources res = context.getResources();
        // Resolved once at binding time; unbind leaves the string untouched.
        target.unknownContact = res.getString(R.string.unknown_contact);
    }

    @Override
    public void unbind() {
        GroupChatIncomingRemovedViewHolder target = this.target;
        // Nulling target first makes a repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarPlaceholder = null;

        super.unbind();
    }
}
