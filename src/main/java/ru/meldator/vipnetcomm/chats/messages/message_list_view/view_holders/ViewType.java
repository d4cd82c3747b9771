/*
 * Lists every kind of chat list row and ties each one to the layout resource inflated for it.
 * ViewHolderFactory reads layoutId to inflate the view and switches on the constant to pick the
 * holder.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import ru.meldator.vipnetcomm.R;

public enum ViewType {
    INCOMING_CALL(R.layout.chat_list_call_in_item),
    OUTGOING_CALL(R.layout.chat_list_call_out_item),
    INCOMING_CALL_GROUP(R.layout.chat_list_call_group_in_item),
    OUTGOING_CALL_GROUP(R.layout.chat_list_call_group_out_item),
    /**
     * Group and one-to-one rows of the same media and direction share one layout; only the holder
     * class differs.
     */
    GROUP_CHAT_INCOMING_FILE(R.layout.chat_list_file_in_item),
    GROUP_CHAT_OUTGOING_FILE(R.layout.chat_list_file_out_item),
    INCOMING_FILE(R.layout.chat_list_file_in_item),
    OUTGOING_FILE(R.layout.chat_list_file_out_item),
    GROUP_CHAT_INCOMING_IMAGE(R.layout.chat_list_image_in_item),
    INCOMING_IMAGE(R.layout.chat_list_image_in_item),
    OUTGOING_IMAGE(R.layout.chat_list_image_out_item),
    GROUP_CHAT_INCOMING_VOICE(R.layout.chat_list_voice_in_item),
    INCOMING_VOICE(R.layout.chat_list_voice_in_item),
    OUTGOING_VOICE(R.layout.chat_list_voice_out_item),
    GROUP_CHAT_INCOMING_MESSAGE(R.layout.chat_list_msg_in_item),
    INCOMING_MESSAGE(R.layout.chat_list_msg_in_item),
    OUTGOING_MESSAGE(R.layout.chat_list_msg_out_item),

    /**
     * All nine group event rows, from subject changes to chat deletion, use one system item
     * layout.
     */
    GROUP_CHAT_USER_CHANGED_SUBJECT(R.layout.chat_list_system_item),
    GROUP_CHAT_YOU_CHANGED_SUBJECT(R.layout.chat_list_system_item),
    GROUP_CHAT_USER_ADDED_PARTICIPANT(R.layout.chat_list_system_item),
    GROUP_CHAT_USER_LEFT_CHAT(R.layout.chat_list_system_item),
    GROUP_CHAT_YOU_ADDED_PARTICIPANT(R.layout.chat_list_system_item),
    GROUP_CHAT_YOU_LEFT_CHAT(R.layout.chat_list_system_item),
    GROUP_CHAT_USER_CREATED_CHAT(R.layout.chat_list_system_item),
    GROUP_CHAT_YOU_CREATED_CHAT(R.layout.chat_list_system_item),
    GROUP_CHAT_DELETED(R.layout.chat_list_system_item),
    /**
     * Incoming removed rows, group or not, share one layout; the outgoing one has its own.
     */
    REMOVED_MESSAGE_INCOMING(R.layout.chat_list_removed_in_item),
    REMOVED_MESSAGE_OUTGOING(R.layout.chat_list_removed_out_item),
    GROUP_CHAT_REMOVED_MESSAGE_INCOMING(R.layout.chat_list_removed_in_item),
    /**
     * NOT_IMPLEMENTED has a layout, but ViewHolderFactory has no case for it.
     */
    NOT_IMPLEMENTED(R.layout.not_implemented);

    /**
     * Package-private, so ViewHolderFactory in the same package reads it directly.
     */
    final int layoutId;

    ViewType(int layoutId) {
        this.layoutId = layoutId;
    };
}
