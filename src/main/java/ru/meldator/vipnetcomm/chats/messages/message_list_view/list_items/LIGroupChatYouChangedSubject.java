/*
 * Row for the local user changing the group chat subject; it holds no contact, only the subject
 * event, its time and its view type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;

public class LIGroupChatYouChangedSubject extends ListItem<GroupSubjectMessageInfo> {
    LIGroupChatYouChangedSubject(GroupSubjectMessageInfo event) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_YOU_CHANGED_SUBJECT);
    }
}
