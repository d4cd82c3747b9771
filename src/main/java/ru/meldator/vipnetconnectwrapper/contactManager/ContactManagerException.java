/*
 * Unchecked error for failed core calls, with its message formatted from a pattern and arguments.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

class ContactManagerException extends RuntimeException {
    ContactManagerException(String message, Object... args) {
        super(String.format(message, args));
    }
}
