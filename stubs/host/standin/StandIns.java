/*
 * Stand-in installer (not part of the app): installs every host stand-in of stubs/host — the native
 * messaging core's state, the VPN client app, push (FCM), the monitoring/NVS servers and the device's
 * shared storage — into the Robolectric host. The start and the tests share this one call.
 */
package standin;

import android.content.Context;

public final class StandIns {
    private StandIns() {
    }

    /** Installs all stand-ins; call before the Application is created or right after Robolectric sets it up. */
    public static void install(Context context) {
        standin.core.CoreState.install(context);
        standin.server.LoopbackServer.install(); // before the client, whose params name the port it bound
        standin.client.ClientApp.install(context);
        standin.push.Fcm.install(context);
        standin.keystore.AndroidKeyStore.install();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated"); // the device's shared storage, which Robolectric lists no directory for
    }
}
