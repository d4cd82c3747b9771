/*
 * Stand-in for the natives of PushNotificationManager (push token registration of the native messaging core
 * with the push server node of the VPN network, and push bodies handed to it): a Robolectric shadow answering
 * from CoreState through the registration listener callback.
 */
package standin.core;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import ru.meldator.vipnetconnectwrapper.pushNotificationManager.PushNotificationManager;

@Implements(value = PushNotificationManager.class, isInAndroidSdk = false)
public class ShadowPushNotificationManager {

    @Implementation
    protected void registerOnCPNs(long handle, ByteBuffer token, ByteBuffer applicationIdentifier,
            @ClassName("ru.meldator.vipnetconnectwrapper.pushNotificationManager.InternalRegistrationListener") Object listener) {
        CoreState.get().registerPush(Wire.string(token), listener);
    }

    @Implementation
    protected void didReceivePushNotification(long handle, ByteBuffer payload) {
        CoreState.get().pushReceived(Wire.string(payload));
    }
}
