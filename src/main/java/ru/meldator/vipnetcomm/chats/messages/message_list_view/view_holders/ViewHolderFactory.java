/*
 * Maps each ViewType to the view holder for one chat list row: the public newInstance inflates the
 * layout that the type names, and the private overload picks the holder class for that type
 * through a switch. A new ViewType needs both a layout in the enum and a case here, or creating
 * its holder fails at run time.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolderFactory {

    /**
     * The layout comes only from viewType.layoutId, so several types can share a layout and still
     * get different holders, such as INCOMING_FILE and GROUP_CHAT_INCOMING_FILE.
     */
    public ListItemViewHolder newInstance(ViewGroup parent, ViewType viewType) {
        final int resourceId = viewType.layoutId;
        // Passing parent lets the root's layout params resolve against it, while attachToRoot
        // false leaves the returned view unattached.
        View view = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        return newInstance(view, viewType);
    }

    /**
     * Each case builds a holder on the already-inflated view; the view must come from the layout
     * that matches the same type, or the holder gets the wrong child views.
     */
    private ListItemViewHolder newInstance(View view, ViewType viewType) {
        switch (viewType) {
            case INCOMING_CALL:
                return new IncomingCallViewHolder(view);
            case OUTGOING_CALL:
                return new OutgoingCallViewHolder(view);
            case INCOMING_CALL_GROUP:
                // These two group call holders are built through a companion factory method rather
                // than a constructor.
                return IncomingCallGroupViewHolder.Companion.create(view);
            case OUTGOING_CALL_GROUP:
                return OutgoingCallGroupViewHolder.Companion.create(view);
            case GROUP_CHAT_INCOMING_FILE:
                return new GroupChatIncomingFileViewHolder(view);
            case GROUP_CHAT_OUTGOING_FILE:
                return new GroupChatOutgoingFileViewHolder(view);
            case INCOMING_FILE:
                return new IncomingFileViewHolder<>(view);
            case OUTGOING_FILE:
                return new OutgoingFileViewHolder(view);
            case GROUP_CHAT_INCOMING_IMAGE:
                return new GroupChatIncomingImageViewHolder(view);
            case INCOMING_IMAGE:
                return new IncomingImageViewHolder<>(view);
            case OUTGOING_IMAGE:
                return new OutgoingImageViewHolder(view);
            case GROUP_CHAT_INCOMING_VOICE:
                return new GroupChatIncomingVoiceViewHolder(view);
            case INCOMING_VOICE:
                return new IncomingVoiceViewHolder<>(view);
            case OUTGOING_VOICE:
                return new OutgoingVoiceViewHolder(view);
            case GROUP_CHAT_INCOMING_MESSAGE:
                return new GroupChatIncomingMessageViewHolder(view);
            case INCOMING_MESSAGE:
                return new IncomingMessageViewHolder<>(view);
            case OUTGOING_MESSAGE:
                return new OutgoingMessageViewHolder(view);
            case GROUP_CHAT_USER_CREATED_CHAT:
                return new GroupChatUserCreatedChatViewHolder(view);
            case GROUP_CHAT_YOU_CREATED_CHAT:
                return new GroupChatYouCreatedChatViewHolder(view);
            case GROUP_CHAT_USER_ADDED_PARTICIPANT:
                return new GroupChatUserAddedParticipantViewHolder(view);
            case GROUP_CHAT_YOU_ADDED_PARTICIPANT:
                return new GroupChatYouAddedParticipantViewHolder(view);
            case GROUP_CHAT_USER_CHANGED_SUBJECT:
                return new GroupChatUserChangedSubjectViewHolder(view);
            case GROUP_CHAT_YOU_CHANGED_SUBJECT:
                return new GroupChatYouChangedSubjectViewHolder(view);
            case GROUP_CHAT_USER_LEFT_CHAT:
                return new GroupChatUserLeftChatViewHolder(view);
            case GROUP_CHAT_YOU_LEFT_CHAT:
                return new GroupChatYouLeftChatViewHolder(view);
            case GROUP_CHAT_DELETED:
                return new GroupChatDeletedViewHolder(view);
            case REMOVED_MESSAGE_INCOMING:
                return new IncomingRemovedViewHolder<>(view);
            case GROUP_CHAT_REMOVED_MESSAGE_INCOMING:
                return new GroupChatIncomingRemovedViewHolder(view);
            case REMOVED_MESSAGE_OUTGOING:
                return new OutgoingRemovedViewHolder(view);
        }

        // NOT_IMPLEMENTED, and any enum constant without a case above, ends here with a
        // RuntimeException instead of a holder.
        throw new RuntimeException("Unknown view type:" + viewType);
    }
}
