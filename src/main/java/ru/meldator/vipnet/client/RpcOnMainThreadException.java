package ru.meldator.vipnet.client;

/**
 * Попытка синхронного вызова API в основном потоке.
 */
public class RpcOnMainThreadException extends RuntimeException
{
}
