/*
 * Lists the contact properties that other code can name, for example in own-account change events.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import java.util.ArrayList;
import java.util.Arrays;

public enum PropertyType {
    ID,
    DISPLAY_NAME,
    CONTACT_NAME,
    PINNED,
    STATUS,
    STATUS_TEXT,
    IP,
    DELETED,
    APP_VERSION,
    DOMAIN,
    TYPE,
    FEATURE_LIST,
    AVATAR,
    AVATAR_PREVIEW,
    GROUP_CHAT_SUPPORTED,
    SIP_URI,
    VIPNET_ID;

    static PropertyType[] valuesWithoutEXTERNAL() {
        ArrayList<PropertyType> list = new ArrayList<>(Arrays.asList(values()));
        // Removes the element at TYPE's ordinal, index 10, so the returned array holds the other
        // 16 constants in declaration order.
        list.remove(PropertyType.TYPE.ordinal());
        return list.toArray(new PropertyType[list.size()]);
    }
}
