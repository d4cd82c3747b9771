/*
 * Unchecked exception for core failures; one constructor formats its message with String.format.
 */
package ru.meldator.vipnetconnectwrapper.core;

class CoreException extends RuntimeException {
    CoreException(final String message) {
        super(message);
    }

    CoreException(final String format, final Object... args) {
        super(String.format(format, args));
    }
}
