/*
 * Kinds of contact; declaration order fixes each constant's ordinal.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

public enum ContactType {
    UNKNOWN,
    CONTACT,
    EXTERNAL,
    SIP
}
