/*
 * Implements both callbacks as empty methods, so a subclass overrides only the ones it needs and
 * ignores the other.
 */
package ru.meldator.vipnetconnectwrapper.core;

import java.util.List;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

public class ApplicationStatusSubscriberAdapter implements ApplicationStatusSubscriber {
    @Override
    public void onStatusChanged(ErrorCode code) {

    }

    @Override
    public void onOwnAccountChanged(List<PropertyType> properties) {

    }
}
