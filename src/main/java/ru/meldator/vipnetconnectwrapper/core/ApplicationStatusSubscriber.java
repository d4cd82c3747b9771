/*
 * Callbacks for changes to the application status and to the properties of the user's own account.
 */
package ru.meldator.vipnetconnectwrapper.core;

import java.util.List;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

public interface ApplicationStatusSubscriber {
    void onStatusChanged(ErrorCode code);
    void onOwnAccountChanged(List<PropertyType> properties);
}
