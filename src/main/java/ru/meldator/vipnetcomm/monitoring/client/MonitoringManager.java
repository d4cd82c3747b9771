/*
 * Client for a monitoring server, kept as one shared instance per base URL and rebuilt when a
 * different URL is requested. It checks whether the device's own network id is in an allowed set,
 * registers the device and stores the outcome in MonitoringPreferences, posts statistics and
 * receives Tasks, and uploads zipped logs. Every call returns a lazy RxJava Single, so nothing is
 * sent until subscription. One logging interceptor is shared by all requests and is temporarily
 * lowered during log uploads.
 */
package ru.meldator.vipnetcomm.monitoring.client;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.meldator.vipnetcomm.client_integration.OwnNode;
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider;
import ru.meldator.vipnetcomm.monitoring.client.model.RegistrationData;
import ru.meldator.vipnetcomm.monitoring.client.model.StatisticsData;
import ru.meldator.vipnetcomm.monitoring.client.model.Tasks;

public class MonitoringManager {

    private static final Logger L = LoggerFactory.getLogger(MonitoringManager.class.getSimpleName());

    /**
     * Volatile so the double-checked creation in get() publishes a fully built instance to other
     * threads.
     */
    private static volatile MonitoringManager INSTANCE;

    /**
     * isAcceptable returns true only for network ids in this set.
     */
    private static final Set<Integer> ACCEPTABLE_NETWORKS = new HashSet<Integer>() {{
        add(1);
        add(4321);
        add(7777);
        add(9998);
        add(8120);
    }};

    private Context context;

    private Retrofit retrofit;

    private MonitoringApi api;

    private MonitoringPreferences monitoringPreferences;

    private HttpLoggingInterceptor interceptor;

    /**
     * Returns the cached instance when its base URL equals the parsed one; otherwise it builds and
     * caches a new one, so callers still holding the old instance keep the old URL. The context is
     * only used when a new instance is built. An unparsable URL gives a null HttpUrl, which the
     * Retrofit builder rejects.
     */
    public static MonitoringManager get(Context context, String baseUrl) {

        final HttpUrl httpUrl = HttpUrl.parse(baseUrl);

        if (INSTANCE == null || !INSTANCE.retrofit.baseUrl().equals(httpUrl)) {
            synchronized (MonitoringManager.class) {
                if (INSTANCE == null || !INSTANCE.retrofit.baseUrl().equals(httpUrl)) {
                    INSTANCE = new MonitoringManager(context, httpUrl);
                }
            }
        }

        return INSTANCE;
    }

    private MonitoringManager(Context context, HttpUrl baseUrl) {
        // Keeps only the application context, so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();

        L.debug("base url : {}", baseUrl);

        // Sends full request and response bodies to the debug log; sendLog lowers this level while
        // an upload is in flight.
        interceptor = new HttpLoggingInterceptor((String s) -> {
            L.debug(s);
        }).setLevel(HttpLoggingInterceptor.Level.BODY);

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build();

        api = retrofit.create(MonitoringApi.class);

        monitoringPreferences = new MonitoringPreferences(context);
    }

    /**
     * Any failure while reading the own node, including a missing node, becomes false, so this
     * Single never errors. A network id of 4321 yields true; an id absent from the set yields
     * false.
     */
    public Single<Boolean> isAcceptable() {
        return Single.fromCallable(() ->
                OwnNodeProvider.INSTANCE.getOwnNode(context))
                .map(OwnNode::getNetworkId)
                .doOnSuccess(integer -> {
                    L.debug("network id : {}", integer);
                })
                .map(ACCEPTABLE_NETWORKS::contains)
                .onErrorReturnItem(false);
    }

    /**
     * Reads the stored flag lazily, at subscription time.
     */
    public Single<Boolean> isRegistered() {
        return Single.fromCallable(() -> monitoringPreferences.isRegistered())
                .doOnSuccess(b -> {
                    L.debug("Device registered : {}", b);
                });
    }

    /**
     * Emits the HTTP status code. Only 200 stores registered=true, while any other code such as
     * 201 or 500 stores false. A transport failure is logged and passed on, leaving the stored
     * flag unchanged.
     */
    public Single<Integer> register(RegistrationData data) {
        return api.register(data)
                .doOnSubscribe((Disposable disposable) -> {
                    L.debug("register");
                })
                .doOnSuccess(response -> {
                    L.debug("register finished with : {}", response.code());
                })
                .doOnError((Throwable e) -> {
                    logError(e);
                })
                .map(Response::code)
                .doOnSuccess(integer ->
                        monitoringPreferences.setRegistered(integer == HttpsURLConnection.HTTP_OK));
    }

    /**
     * A successful response is mapped to its Tasks body. A non-2xx response has no body in
     * Retrofit, so it becomes an IllegalStateException carrying the code.
     */
    public Single<Tasks> sendStat(StatisticsData data) {
        return api.sendStat(data)
                .doOnSubscribe((Disposable disposable) -> {
                    L.debug("send statistics");
                })
                .doOnSuccess(response -> {
                    L.debug("send statistics finished with : {}", response.code());
                })
                .doOnError(this::logError)
                .map(response -> {
                    Tasks tasks = response.body();
                    if (tasks == null) {
                        throw new IllegalStateException(
                                "send statistics finished without body, code : " + response.code());
                    }
                    return tasks;
                });
    }

    /**
     * Sends the archive as a multipart part named "File" with type application/zip and emits the
     * status code. Non-2xx codes are returned as values, and failures are not passed to logError.
     */
    public Single<Integer> sendLog(String deviceId, File zipFile) {
        return Single.fromCallable(() ->
                MultipartBody.Part.createFormData("File", zipFile.getName(),
                RequestBody.create(MediaType.parse("application/zip"), zipFile)))
                .doOnEvent((file, throwable) -> {
                    // Drops logging to headers so the zip bytes are not written to the log.
                    // Because the interceptor is shared, other concurrent requests also lose body
                    // logging until the upload ends.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                })
                .flatMap(file -> api.sendLogs(deviceId, file))
                .doOnEvent((responce, throwable) -> {
                    // Restores body logging after the upload succeeds or fails. This also runs
                    // when building the part failed, since the error skips flatMap but still
                    // reaches here.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                })
                .doOnSubscribe(disposable -> {
                    L.debug("send logs");
                })
                .doOnSuccess(response -> {
                    L.debug("send logs finished with : {}", response.code());
                })
                .map(Response::code);
    }

    private void logError(Throwable e) {
        // An unresolved host is logged as a one-line message without a stack trace.
        if (e instanceof UnknownHostException) {
            L.error("No connection to the monitoring server");
        } else {
            L.error(e.getMessage(), e);
        }
    }
}
