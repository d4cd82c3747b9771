/*
 * Stand-in for the natives of SettingsManager (the native messaging core's "stop file transfers while
 * talking" setting): a Robolectric shadow keeping it in CoreState, where it pauses transfers during calls.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.meldator.vipnetconnectwrapper.settingsManager.SettingsManager;

@Implements(value = SettingsManager.class, isInAndroidSdk = false)
public class ShadowSettingsManager {

    @Implementation
    protected boolean isStopFilesWhileTalking(long handle) {
        return CoreState.get().data.stopFilesWhileTalking;
    }

    @Implementation
    protected void setStopFilesWhileTalking(long handle, boolean enabled) {
        CoreState s = CoreState.get();
        s.run(() -> s.data.stopFilesWhileTalking = enabled);
    }
}
