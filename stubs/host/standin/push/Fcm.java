/*
 * Stand-in for Firebase Cloud Messaging (Google's push service, out of reach here): it makes this install's
 * registration token once and keeps it in the app's no-backup files, and delivers a push message, given as its
 * data map, to the app's service for com.google.firebase.MESSAGING_EVENT the way FCM would.
 */
package standin.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;

public final class Fcm {
    private static final String TOKEN_FILE = "fcm-standin-token";
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static Context context;

    private Fcm() {
    }

    /** Remembers the app's context; the token is made when the app first asks for it. */
    public static void install(Context context) {
        Fcm.context = context.getApplicationContext();
    }

    private static Context context() {
        return context != null ? context : RuntimeEnvironment.getApplication();
    }

    /** This install's token: "<instance id>:<random part>", made once and then read back from its file. */
    static synchronized String token() {
        File file = new File(context().getNoBackupFilesDir(), TOKEN_FILE);
        try {
            if (file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            SecureRandom random = new SecureRandom();
            byte[] id = new byte[8];
            byte[] secret = new byte[105];
            random.nextBytes(id);
            random.nextBytes(secret);
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            String token = Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), token.getBytes(StandardCharsets.UTF_8));
            return token;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String id() {
        String token = token();
        return token.substring(0, token.indexOf(':'));
    }

    /** Delivers a data message to the app's messaging service, as FCM does when a push arrives. */
    public static void deliver(Map<String, String> data) {
        Context app = context();
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        if (service == null) {
            throw new IllegalStateException("no service for " + MESSAGING_EVENT);
        }
        FirebaseMessagingService messaging;
        try {
            messaging = Robolectric.buildService(
                    Class.forName(service.serviceInfo.name).asSubclass(FirebaseMessagingService.class), intent)
                    .create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        messaging.onMessageReceived(new RemoteMessage.Builder(id() + "@fcm.googleapis.com").setData(data).build());
        messaging.onDestroy();
    }
}
