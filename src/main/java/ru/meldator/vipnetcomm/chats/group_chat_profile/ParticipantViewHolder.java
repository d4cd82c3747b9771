/*
 * Holds one participant row's avatar and name views, bound by ButterKnife, and fills them from a
 * ContactInfo. The adapter tells it whether the row is the user's own contact and passes an
 * optional click listener.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

class ParticipantViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.avatar) Avatar avatarView;
    @BindView(R.id.name) TextView nameView;

    /**
     * Shown instead of the display name when the row is the user's own contact.
     */
    @BindString(ru.meldator.vipnetcomm.R.string.self_user_name_alias) String selfNameAlias;

    ParticipantViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void bind(ContactInfo data, boolean isSelf, ParticipantClickListener clickListener) {
        avatarView.loadForInitials(data.getAvatarPreview(), data.getDisplayName(), data.getId());
        nameView.setText(isSelf ? selfNameAlias : data.getDisplayName());
        // A null listener turns the row into display only, with no click handling.
        if (clickListener == null) {
            itemView.setClickable(false);
        } else {
            itemView.setClickable(true);
            // The lambda captures data, so a tap reports the id of the contact bound at that
            // moment.
            itemView.setOnClickListener(v -> clickListener.onClick(data.getId()));
        }
    }
}
