/*
 * Hands push-notification registration data and received payloads to the native core named by
 * coreHandle. Each public method wraps its strings in BufferWriter objects, passes their direct
 * buffers to a native method, and closes the writers when that call returns; registration results
 * come back through an InternalRegistrationListener wrapping the caller's listener.
 */
package ru.meldator.vipnetconnectwrapper.pushNotificationManager;

import java.nio.ByteBuffer;

import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

public class PushNotificationManager {
    private long coreHandle;

    /**
     * Экземпляр создается и выдаётся ядром
     */
    public PushNotificationManager(Core.Accessor accessor, long coreHandle) {
        // A non-null Core.Accessor is required, so instances come only from code able to obtain
        // one.
        if (accessor == null)
            throw new IllegalArgumentException("Use Core.getContactManager() to create instance");

        this.coreHandle = coreHandle;
    }

    public void register(String tokenId, String applicationIdentifier, RegistrationListener listener) {
        // Direct buffers let native code address the bytes without a further copy;
        // try-with-resources closes both writers even if the native call throws.
        try (BufferWriter token = new BufferWriter(tokenId); BufferWriter appId = new BufferWriter(applicationIdentifier)) {
            registerOnCPNs(coreHandle, token.getDirectBuffer(), appId.getDirectBuffer(),
                    new InternalRegistrationListener(listener));
        }
    }

    public void onPushNotificationReceived(String payload) {
        try (BufferWriter writer = new BufferWriter(payload)) {
            didReceivePushNotification(coreHandle, writer.getDirectBuffer());
        }
    }

    private native void registerOnCPNs(long coreHandle, ByteBuffer token, ByteBuffer applicationIdentifier,
                                       InternalRegistrationListener listener);
    private native void didReceivePushNotification(long coreHandle, ByteBuffer payload);
}
