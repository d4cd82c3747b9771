/*
 * The host's part of starting the app under Robolectric (not part of the app): the manifest's VipNetApp with the
 * stand-ins installed before its onCreate, and WorkManager initialised as its startup provider
 * (androidx.startup, which Robolectric does not run) would do on a device. Each start is a new process: what
 * process-wide singletons an earlier start in the same JVM left (tests) is dropped first. Everything else is
 * VipNetApp's own.
 */
package standin;

import android.util.LruCache;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.ArraySet;
import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlayer;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreCachesKt;

public class HostApp extends VipNetApp {
    /** The app's process-wide singletons (class, static field) that hold a Context or what it made. */
    private static final String[][] SINGLETONS = {
            {"ru.meldator.vipnetconnectwrapper.core.Core", "INSTANCE"},
            {"ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.InternetActivatedInfo", "INSTANCE"},
            {"ru.meldator.vipnetcomm.rxwrapper.RxCore", "INSTANCE"},
            {"ru.meldator.vipnetcomm.rxwrapper.ClientProviderProxy", "INSTANCE"},
            {"ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo", "INSTANCE"},
            {"ru.meldator.vipnetcomm.client_integration.ClientPackage", "instance"},
            {"ru.meldator.vipnetcomm.client_integration.DstInfo", "instance"},
            {"ru.meldator.vipnetcomm.client_integration.software_updates.SoftwareUpdates", "INSTANCE"},
            {"ru.meldator.vipnetcomm.application.UnreadCount", "INSTANCE"},
            {"ru.meldator.vipnetcomm.cache.ContactCache", "INSTANCE"},
            {"ru.meldator.vipnetcomm.monitoring.client.MonitoringManager", "INSTANCE"},
            {"ru.meldator.vipnetcomm.sip_contact_book.db.SipContactDb", "instance"},
            {"ru.meldator.vipnetcomm.statistic.common_db.StatisticDatabase", "instance"},
            {"ru.meldator.vipnetcomm.typing.TypingProvider", "allChatsTypingSets"},
            {"ru.meldator.vipnetcomm.call.service.LegacyAudioRouter", "instance"},
            {"ru.meldator.vipnetcomm.call.service.CallService", "shared"},
            {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
    };

    @Override
    public void onCreate() {
        // the stand-ins first: a thread that an earlier start left running may make a singleton again after the drop, and it then finds the client installed
        StandIns.install(this);
        newProcess();
        // the app's process is its main one (WorkManager runs its work only there; Robolectric leaves the name unset)
        getApplicationInfo().processName = android.app.Application.getProcessName();
        WorkManager.initialize(this, new Configuration.Builder().build());
        super.onCreate();
    }

    private static void newProcess() {
        for (String[] singleton : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ReflectionHelpers.<LruCache<?, ?>>getStaticField(RxCoreCachesKt.class, "stickyChatsCache").evictAll();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // roots under the earlier files dir
        // ButterKnife's click debouncer is re-enabled by a post to the main looper, which died with the earlier start
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // the device's media player plays the app's raw sounds (Robolectric's knows none by itself)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // the activities of an earlier start are gone with its process
        ArraySet<?> delegates = ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates");
        delegates.clear();
        // the voice message player of the earlier start: its playing state and the listeners its screens left
        java.util.Timer timer = ReflectionHelpers.getStaticField(AudioMessagePlayer.class, "timer");
        if (timer != null) timer.cancel();
        for (String field : new String[]{"current", "timer", "playParamsByProximityController", "audioFocusListener"}) {
            ReflectionHelpers.setStaticField(AudioMessagePlayer.class, field, null);
        }
        ReflectionHelpers.setStaticField(AudioMessagePlayer.class, "listeners", java.util.Collections.emptyList());
    }
}
