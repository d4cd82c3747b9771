package ru.meldator.vipnet.client;

/**
 * Таймаут соединения с сервисом VipNet Client
 */
public class ServiceConnectionTimeoutException extends RuntimeException
{
}
