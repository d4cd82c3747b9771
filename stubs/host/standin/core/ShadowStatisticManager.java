/*
 * Stand-in for the natives of StatisticManager (the native messaging core's statistics database path, which
 * the app opens with Room, and its health statuses): a Robolectric shadow answering from CoreState.
 */
package standin.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import ru.meldator.vipnetconnectwrapper.statisticManager.StatisticManager;

@Implements(value = StatisticManager.class, isInAndroidSdk = false)
public class ShadowStatisticManager {

    @Implementation
    protected String nativeGetDatabasePath(long handle) {
        return CoreState.get().databasePath();
    }

    @Implementation
    protected ByteBuffer nativeGetHealthStatuses(long handle, long fromTime) {
        return CoreState.get().healthStatuses();
    }
}
