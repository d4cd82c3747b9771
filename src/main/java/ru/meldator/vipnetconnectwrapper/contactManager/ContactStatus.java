/*
 * Contact presence states, mapped from the core's integers by ordinal, so declaration order
 * matters.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

public enum ContactStatus {
    INVALID,
    UNKNOWN,
    AVAILABLE,
    BUSY,
    ;
}
