/*
 * Stand-in for the bound service of the separate VPN client app (action "ViPNetClientApiService"):
 * its binder is the installed ClientApp's. ClientApp also hands that binder to Robolectric's
 * bindService wiring, so binding works whether or not Robolectric creates real services.
 */
package standin.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class ClientApiService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        ClientApp app = ClientApp.current();
        return app == null ? null : app.binder;
    }
}
