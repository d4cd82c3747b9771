/*
 * Stand-in for Firebase Instance ID (the FCM registration token that Google Play services would fetch from
 * Firebase's servers, out of reach here): a Robolectric shadow of FirebaseInstanceId that hands out the token
 * Fcm made for this install, without a FirebaseApp.
 */
package standin.push;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

/**
 * Unlike the library, which looks up the default FirebaseApp, this shadow needs none: its
 * constructor is empty and its single instance is built from nulls. getInstanceId returns an
 * already completed Task holding Fcm's file-backed id and token, not a server fetch, and reset
 * drops the instance.
 */
@Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
public class ShadowFirebaseInstanceId {
    private static FirebaseInstanceId instance;

    @Implementation
    protected void __constructor__(FirebaseApp app, @ClassName("com.google.firebase.iid.Metadata") Object metadata,
            Executor receiveExecutor, Executor fileExecutor, Provider<?> userAgent, Provider<?> heartBeat,
            FirebaseInstallationsApi installations) {
    }

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            try {
                instance = ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                        ClassParameter.from(FirebaseApp.class, null),
                        ClassParameter.from(Class.forName("com.google.firebase.iid.Metadata"), null),
                        ClassParameter.from(Executor.class, null), ClassParameter.from(Executor.class, null),
                        ClassParameter.from(Provider.class, null), ClassParameter.from(Provider.class, null),
                        ClassParameter.from(FirebaseInstallationsApi.class, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        String id = Fcm.id();
        String token = Fcm.token();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    @Implementation
    protected String getToken() {
        return Fcm.token();
    }

    @Implementation
    protected String getId() {
        return Fcm.id();
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
    }
}
