package ru.meldator.vipnet.client;

/**
 * The required VipNet client is not installed.
 */
public final class ClientNotInstalledException extends Exception
{
    /**
     * Both constructors only pass through to Exception; no extra state is kept.
     */
    public ClientNotInstalledException()
    {
        super();
    }

    public ClientNotInstalledException(String message)
    {
        super(message);
    }
}
