/*
 * Unchecked exception whose message is built with String.format from its arguments.
 */
package ru.meldator.vipnetconnectwrapper.callManager;

class CallManagerException extends RuntimeException {
    CallManagerException(String format, Object... arguments) {
        super(String.format(format, arguments));
    }
}
