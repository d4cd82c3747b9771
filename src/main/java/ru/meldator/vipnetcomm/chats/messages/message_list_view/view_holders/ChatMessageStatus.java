/*
 * Message statuses, each pairing a status string with the drawable used for its icon; several
 * statuses share one drawable.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;

enum ChatMessageStatus {
    NEW("new", R.drawable.ic_msg_send),
    DELIVERED("delivered", R.drawable.ic_msg_delivered),
    NOT_DELIVERED("not_delivered", R.drawable.ic_msg_not_send),
    READ("read", R.drawable.ic_msg_read_delivered),
    UNKNOWN_STATUS("unknown", R.drawable.ic_msg_not_send),
    HAS_BEEN_REMOVED_FROM_NOTIFICATIONS("hasBeenRemovedFromNotifications", R.drawable.ic_msg_send),
    REJECTED("not_delivered", R.drawable.ic_msg_not_send),
    DECLINED("declined", R.drawable.ic_msg_send),
    ERROR("error", R.drawable.ic_msg_send),
    SENT("sent", R.drawable.ic_msg_read);


    private final static Logger LOGGER = LoggerFactory.getLogger(ChatMessageStatus.class.getSimpleName());

    /**
     * The status text, kept apart from the constant's own name.
     */
    final String status;
    final int iconDrawableId;

    ChatMessageStatus(String value, int iconDrawableId) {
        this.status = value;
        this.iconDrawableId = iconDrawableId;
    }
}
