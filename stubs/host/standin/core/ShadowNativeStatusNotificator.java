/*
 * Stand-in for the natives of NativeStatusNotificator (the app's inputs to the native messaging core: VPN
 * client channel, network, VPN state, contacts changed): a Robolectric shadow feeding them to CoreState, which
 * recomputes the application status from them.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.NativeStatusNotificator;

@Implements(value = NativeStatusNotificator.class, isInAndroidSdk = false)
public class ShadowNativeStatusNotificator {

    @Implementation
    protected void onNativeChannelAvailable(long handle, boolean isChannelAvailable) {
        CoreState s = CoreState.get();
        s.run(() -> {
            s.channelAvailable = isChannelAvailable;
            if (isChannelAvailable) s.refreshContacts();
            s.inputsChanged();
        });
    }

    @Implementation
    protected void onNetworkStateChanged(long handle, boolean isActive) {
        CoreState s = CoreState.get();
        s.run(() -> {
            s.networkActive = isActive;
            s.inputsChanged();
        });
    }

    @Implementation
    protected void onVipnetClientStateChanged(long handle, boolean isActive) {
        CoreState s = CoreState.get();
        s.run(() -> {
            s.vipnetActive = isActive;
            s.inputsChanged();
        });
    }

    @Implementation
    protected void onContactsChanged(long handle) {
        CoreState s = CoreState.get();
        s.run(() -> {
            s.refreshContacts();
            s.inputsChanged();
        });
    }
}
