/*
 * Unchecked exception whose message is built with String.format from a format and arguments.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

class ChatManagerException extends RuntimeException
{
    ChatManagerException(String format, Object... arguments)
    {
        super(String.format(format, arguments));
    }
}
