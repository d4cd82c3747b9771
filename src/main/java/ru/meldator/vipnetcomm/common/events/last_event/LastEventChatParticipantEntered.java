/*
 * Describes participants being added to a chat, with wording chosen by whether the adder or the
 * added list is the YOU marker. Added names are read through their providers and joined with
 * commas into one list, which goes into a formatted string resource.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.List;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public class LastEventChatParticipantEntered extends LastEvent {

    /**
     * Identified by reference, not by its empty name; it is filtered out of the added list before
     * any names are read.
     */
    public static final ChangableNameProvider YOU = () -> "";

    private final ChangableNameProvider whoAdd;
    private final List<ChangableNameProvider> added;

    public LastEventChatParticipantEntered(long eventId, long time, DeliveryState deliveryState,
                                           ChangableNameProvider whoAdd, List<ChangableNameProvider> added) {
        super(eventId, time, deliveryState);
        this.whoAdd = whoAdd;
        this.added = added;
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        // Being the only one added gets its own wording. If YOU is one of several added, it falls
        // through and is left out of the list.
        if (added.size() == 1 && added.get(0) == YOU) {
            return whoAdd.getName() + " " + c.getString(R.string.add_you_to_chat);
        }
        // An empty added list, or one that holds only YOU entries, gives an empty resolvedAdded
        // and so an empty name list in the message.
        List<String> resolvedAdded = Stream.of(added)
                .filter(p -> p != YOU)
                .map(ChangableNameProvider::getName)
                .toList();
        String contactsString = getContactNameList(resolvedAdded);
        if (whoAdd == YOU)
            return c.getString(R.string.self_add_to_chat, contactsString);

        return c.getString(R.string.add_to_chat, whoAdd.getName(), contactsString);
    }

    /**
     * Joins with a comma and space and leaves no trailing separator: for example, [A, B, C] gives
     * "A, B, C", and an empty list gives an empty string.
     */
    private String getContactNameList(List<String> contactNames) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < contactNames.size(); i++) {
            sb.append(contactNames.get(i));
            if(i != contactNames.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
