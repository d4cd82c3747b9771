/*
 * Stand-in for the natives of SipServerManager (the SIP account of the native messaging core: properties,
 * enable, registration status and error): a Robolectric shadow serving them from CoreState, which registers
 * with a SIP server the Network stand-in knows for the registrar domain, and none other.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

import ru.meldator.vipnetconnectwrapper.sipServerManager.SipServerManager;

@Implements(value = SipServerManager.class, isInAndroidSdk = false)
public class ShadowSipServerManager {
    @RealObject
    private SipServerManager real;

    @Implementation
    protected ByteBuffer getSipServerProperties(long handle) {
        return CoreState.get().sipProperties();
    }

    @Implementation
    protected void setSipServerProperties(long handle, ByteBuffer properties) {
        CoreState.get().setSipProperties(properties);
    }

    @Implementation
    protected boolean isAccountEnabled(long handle) {
        return CoreState.get().data.sipEnabled;
    }

    @Implementation
    protected void setAccountEnabled(long handle, boolean enable) {
        CoreState.get().setSipEnabled(enable);
    }

    @Implementation
    protected void cleanSipServerProperties(long handle) {
        CoreState.get().cleanSip();
    }

    @Implementation
    protected int getCurrentSipServerError(long handle) {
        return CoreState.get().sipError;
    }

    @Implementation
    protected int getCurrentSipServerStatus(long handle) {
        return CoreState.get().sipStatus;
    }

    @Implementation
    protected void subscribe(long handle) {
        CoreState s = CoreState.get();
        if (!s.sipSubscribers.contains(real)) s.sipSubscribers.add(real);
    }

    @Implementation
    protected void unsubscribe(long handle) {
        CoreState.get().sipSubscribers.remove(real);
    }
}
