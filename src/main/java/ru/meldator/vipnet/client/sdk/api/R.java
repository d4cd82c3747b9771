package ru.meldator.vipnet.client.sdk.api;

/**
 * No constants are stored in this class.
 */
public final class R {
    private R() {} // dummy to protect from instance creation
}
