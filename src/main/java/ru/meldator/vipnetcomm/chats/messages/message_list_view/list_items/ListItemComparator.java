/*
 * Sorts list rows by time, earliest first.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import java.util.Comparator;

class ListItemComparator implements Comparator<ListItem> {
    @Override
    public int compare(ListItem lhs, ListItem rhs) {
        int compare = Long.compare(lhs.time, rhs.time);
        // Equal times fall back to the event id, so two items at time 5 with ids 9 and 3 sort as
        // 3, then 9.
        return (compare == 0)? Long.compare(lhs.event.getId(), rhs.event.getId()) : compare;
    }
}
