package ru.meldator.vipnetconnectwrapper.eventManager;

/**
 * Непредусмотренное поведение EventManager или внутреннее состояние его объектов.
 */
class EventManagerException extends RuntimeException {

    /**
     * The message is a String.format pattern, so a literal percent sign must be written as %%.
     */
    EventManagerException(String message, Object... formatArgs) {
        super(String.format(message, formatArgs));
    }
}
