/*
 * Stand-in installer (not part of the app): installs every host stand-in of stubs/host — the native
 * messaging core's state and the VPN client app — into the Robolectric host. The start and the tests
 * share this one call.
 */
package standin;

import android.content.Context;

public final class StandIns {
    private StandIns() {
    }

    /** Installs all stand-ins; call before the Application is created or right after Robolectric sets it up. */
    public static void install(Context context) {
        standin.core.CoreState.install(context);
        standin.client.ClientApp.install(context);
        standin.keystore.AndroidKeyStore.install();
    }
}
