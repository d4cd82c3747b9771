/*
 * The host's part of starting the app under Robolectric (not part of the app): the manifest's VipNetApp with the
 * stand-ins installed before its onCreate, and WorkManager initialised as its startup provider
 * (androidx.startup, which Robolectric does not run) would do on a device. Everything else is VipNetApp's own.
 */
package standin;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import ru.meldator.vipnetcomm.application.VipNetApp;

public class HostApp extends VipNetApp {

    @Override
    public void onCreate() {
        StandIns.install(this);
        WorkManager.initialize(this, new Configuration.Builder().build());
        super.onCreate();
    }
}
