package ru.meldator.vipnet.client;

/**
 * Клиент API был освобожден и не может быть использован повторно.
 */
public class ApiAlreadyDisposedException extends RuntimeException
{
}
