/*
 * Wraps a remote service exposed by an installed client app, so callers can query its status,
 * install or remove keys, start and stop its VPN, encrypt and decrypt buffers, and look up node
 * and user data. A factory picks the client package. The constructor starts a background thread
 * that binds to the service and rebinds with exponential backoff after failures or disconnects.
 * Public calls wait on bindLock for the binding before using the binder, and state is shared
 * through fields guarded by that lock. Status changes come from a content observer and the
 * reconnect thread, and go to an optional listener with duplicates suppressed. dispose (or close)
 * stops the thread, which then unbinds.
 */
package ru.meldator.vipnet.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnet.client.provider.ContentProviderDetails;
import ru.meldator.vipnet.client.provider.SharedFiles;
import ru.meldator.vipnet.client.provider.StatusInfoObserver;

/**
 * Connection state lives in remoteService, isBound and bindRequested, plus the backoff counters.
 * The reconnect thread and the ServiceConnection callbacks update them, while public calls read
 * them under bindLock.
 */
public class ViPNetClientApi implements AutoCloseable {
    private final static Logger L = LoggerFactory.getLogger(ViPNetClientApi.class);
    /**
     * Used as the action of the service intent, not as a class name; createServiceIntent pairs it
     * with the client package.
     */
    private static final String COMMAND_LISTENER_CLASS_NAME = "ViPNetClientApiService";
    /**
     * The order here fixes the order of getInstalledClientPackages, and from(Context) accepts only
     * a device with exactly one of these installed.
     */
    private static final String[] CLIENT_PACKAGES = new String[]{
            "ru.meldator.vipnetandroidclient",
            "com.vipnet.client",
            "ru.vipnet.client.cert",
            "ru.vipnet.client",
    };

    /**
     * The package must be both in CLIENT_PACKAGES and installed, so an installed package missing
     * from that list is still rejected with ClientNotInstalledException.
     */
    public static ViPNetClientApi from(Context context, String clientAppPackage) throws ClientNotInstalledException {
        if(getInstalledClientPackages(context).contains(clientAppPackage)) {
            return new ViPNetClientApi(context, clientAppPackage);
        } else {
            throw new ClientNotInstalledException("Client package is not installed: " + clientAppPackage);
        }
    }

    /**
     * Zero matches throws ClientNotInstalledException and two or more throws
     * MultipleClientsInstalledException carrying the list. For example, with two known clients
     * installed, the caller must choose one and use the two-argument factory.
     */
    public static ViPNetClientApi from(Context context) throws ClientNotInstalledException, MultipleClientsInstalledException {
        List<String> appPackages = getInstalledClientPackages(context);
        if(appPackages.size() == 1) {
            return new ViPNetClientApi(context, appPackages.get(0));
        } else if(appPackages.size() == 0){
            throw new ClientNotInstalledException();
        } else {
            throw new MultipleClientsInstalledException(appPackages);
        }
    }

    /**
     * Probes each known package with getPackageInfo and treats NameNotFoundException as not
     * installed. The result is empty, never null, when none are present.
     */
    public static List<String> getInstalledClientPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> appPackages = new ArrayList<>();
        for(String appPackage : CLIENT_PACKAGES) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(appPackage, 0);
                L.debug("Detected installed client package: " + packageInfo.packageName + "/" + packageInfo.versionName);
                appPackages.add(appPackage);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return appPackages;
    }

    /**
     * Monitor for the connection fields and the backoff counters. Waiters block on it, and each
     * connect, disconnect or backoff reset calls notifyAll on it.
     */
    private final Object bindLock = new Object();

    /**
     * Together with reconnectWaitSteps this gives waitServiceConnection a budget of 1000 * 10 =
     * 10,000 ms, rechecked at least once a second.
     */
    private int reconnectStepTimeoutMs = 1000;
    private int reconnectWaitSteps = 10;
    /**
     * Zero makes the reconnect thread wait for bind events; any failed connect attempt raises it,
     * and the thread then sleeps with backoff between retries.
     */
    private int reconnectAttempt = 0;
    private long exponentialBackoffMinDelayMs = 1000;
    private long exponentialBackoffMaxDelayMs = 300000;
    /**
     * With these values, retry sleeps grow from 1000 ms to about 1500, then about 2250 ms, each
     * shifted by up to ±10%, and are capped at 300000 ms before jitter is added, so a sleep can
     * reach 330000 ms.
     */
    private double exponentialBackoffFactor = 1.5;
    private double exponentialBackoffJitter = 0.1;
    /**
     * Starts at 0, so the first sleep after a failed attempt is zero and the retry is immediate;
     * updateDelay then raises it to the minimum.
     */
    private long delay = 0;
    /**
     * Set once under bindLock by dispose and never cleared; the reconnect thread and every public
     * RPC check it.
     */
    private boolean disposed = false;
    private boolean isBound = false;
    /**
     * Set only after bindService returns true, so the reconnect thread unbinds on exit only when a
     * bind request was accepted.
     */
    private boolean bindRequested = false;

    private final Context targetContext;

    private final String clientPackage;

    private final ContentProviderDetails contentProviderDetails;

    /**
     * Not cleared on disconnect, which is why isServiceConnected also requires isBound.
     */
    private IViPNetClientService remoteService = null;

    private ClientStatusChangeListener statusChangeListener = null;

    /**
     * Last status passed to the listener, used to skip repeated notifications of an equal status.
     */
    private ClientStatus latestStatus = null;

    private final StatusInfoObserver clientStatusInfoObserver;
    private final ReconnectThread reconnectThread;
    /**
     * Hex of the identity hash, prefixed to log lines and the thread name to tell instances apart.
     */
    private String instanceCode = Integer.toHexString(hashCode());

    /**
     * Creates API instance, automatically starting {@link ReconnectThread reconnect thread}
     *
     * @param context         Current context or application context
     * @param client          Native client package name
     */
    private ViPNetClientApi(Context context, String client) {
        // The application context is kept, so the binding and the cache directory do not depend on
        // the lifetime of the context passed in.
        targetContext = context.getApplicationContext();
        clientPackage = client;

        contentProviderDetails = new ContentProviderDetails(targetContext, client);
        // The observer calls back with a changed URI; onClientStatusChanged ignores that URI and
        // rereads the status.
        clientStatusInfoObserver = new StatusInfoObserver(this::onClientStatusChanged);
        reconnectThread = new ReconnectThread();
        reconnectThread.setName(client + ":" + instanceCode);
        // Binding begins here at once, so an instance starts connecting before any RPC is made and
        // keeps a live thread until dispose.
        reconnectThread.start();
        L.debug("{}: Created for {}", instanceCode, client);
    }

    /**
     * Gets client status
     *
     * @return client status
     */
    public ClientStatus getClientStatus() throws RemoteException {
        // Each RPC first rejects the main thread, because checkService may block for up to the 10
        // s connection budget, and only then checks disposal and waits for the binding.
        checkThreadContext();
        checkService();

        return remoteService.getStatus();
    }

    /**
     * Set callback which will receive events about client status changes
     *
     * @param statusChangeListener Listener to set, `null` means to unregister listener
     */
    public void setClientStatusChangeListener(ClientStatusChangeListener statusChangeListener) {
        // Only disposal is checked, so a listener can be set before the service connects; it is
        // read fresh on each notification, and null stops delivery.
        checkServiceDisposed();
        this.statusChangeListener = statusChangeListener;
    }

    /**
     * Initiates client keys installation from the given Uri
     *
     * @param archiveUri Uri of the file with keys
     * @param password   Newly created password for client to use during the authentication.
     * @return Installation result
     */
    public RpcResult installKeys(Uri archiveUri, CharSequence password) throws RemoteException {
        checkThreadContext();
        checkService();

        // The Uri is passed as is and no read permission is granted here, unlike the File
        // overload, so the client must already be able to open it.
        return remoteService.installKeys(archiveUri, password);
    }

    /**
     * Initiates client keys installation, copying keys to a temporary cache file
     * shared with the client
     *
     * @param archive  File with keys
     * @param password Newly created password for client to use during the authentication.
     * @return Installation result
     */
    public RpcResult installKeys(File archive, CharSequence password)
            throws RemoteException, IOException {
        checkThreadContext();
        // The temp copy keeps the archive's file name inside the cache directory, so an existing
        // cache file with that name is replaced.
        File tempArchive = new File(targetContext.getCacheDir(), archive.getName());

        L.debug("{}: Copying {} to temp file {}", instanceCode, archive, tempArchive);
        // The copy happens before the try, so if it fails there is nothing to delete and the
        // IOException reaches the caller.
        copyFileUsingStream(archive, tempArchive);

        try {
            // The cache file must lie under a path the provider with DstFileProvider's authority
            // serves, or getUriForFile throws IllegalArgumentException, which still triggers the
            // finally delete.
            Uri archiveContentUri = FileProvider.getUriForFile(targetContext,
                    DstFileProvider.getAuthority(targetContext), tempArchive);

            // Gives only the client package read access to this one content Uri, so it can open
            // the copy through the provider.
            targetContext.grantUriPermission(clientPackage, archiveContentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Connection is checked after copying, so a timeout or disposal still removes the temp
            // file through the finally block.
            checkService();
            return remoteService.installKeys(archiveContentUri, password);
        } finally {
            // The copy is deleted as soon as the remote call returns or throws, so the client must
            // finish reading it within the call.
            L.debug("{}: Delete temp file {} \u2192 {}", instanceCode, tempArchive, tempArchive.delete());
        }
    }

    /**
     * Removes keys in client
     *
     * @return Result stating if client successfully deleted keys
     */
    public RpcResult removeKeys() throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.removeKeys();
    }

    /**
     * Initiates VPN service start
     *
     * @param password Password to use for VPN authorization, can be `null`
     * @return Result of starting VPN
     */
    public RpcResult startVpn(CharSequence password) throws RemoteException {
        checkThreadContext();
        checkService();

        // The password goes to the service unchanged, including null.
        return remoteService.startVpn(password);
    }

    /**
     * Initiates VPN service stop
     *
     * @return Result of stopping VPN
     */
    public RpcResult stopVpn() throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.stopVpn();
    }

    /**
     * Get node information
     */
    public RpcResult getNodeInfo(long nodeId, NodeInfo nodeInfo) throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.getNodeInfo(nodeId, nodeInfo);
    }

    public NodeInfo getNodeInfo(long nodeId) throws RemoteException, BadRpcResultException {
        checkThreadContext();
        checkService();

        NodeInfo result = new NodeInfo();
        // The out-parameter overload repeats the thread and connection checks, and the NodeInfo is
        // filled by the remote call.
        RpcResult nodeInfoResult = getNodeInfo(nodeId, result);
        if(nodeInfoResult.isSuccessful()) {
            return result;
        } else {
            // A failed RpcResult becomes an exception carrying that result, so callers of this
            // overload never get a partially filled NodeInfo.
            throw new BadRpcResultException(nodeInfoResult);
        }
    }

    /*
     * Check if cipher suite is supported by client library
     */
    public boolean isCipherSuiteSupported(long cipherSuite) throws RemoteException, BadRpcResultException {
        checkThreadContext();
        checkService();

        return remoteService.isCipherSuiteSupported(cipherSuite);
    }


    /*
     * Encrypt data buffer with target node session key
     *
     * @params target [in] recipient node id
     * @params input [in] raw data
     * @params output [out] result of encryption
     * @result data buffer encryption result
     */
    public RpcResult encryptBlob(long target, DataBuffer input, DataBuffer output) throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.encryptBlob(target, input, output);
    }


    /**
     * Encrypt data buffer with target node session key
     *
     * @param target recipient node id
     * @param input  raw data
     * @return data buffer with encrypted data in case of success encryption
     */
    public DataBuffer encryptBlob(long target, DataBuffer input) throws RemoteException, BadRpcResultException {
        checkThreadContext();
        checkService();

        final DataBuffer result = new DataBuffer();
        // Calls the binder directly instead of the four-argument overload, so the checks above run
        // only once.
        final RpcResult blobEncryptionResult = remoteService.encryptBlob(target, input, result);
        if (blobEncryptionResult.isSuccessful()) {
            return result;
        }
        throw new BadRpcResultException(blobEncryptionResult);
    }

    /**
     * Encrypt data buffer with target node session key
     *
     * @param cipher Supposed cipher
     * @param target recipient node id
     * @param input  raw data
     * @param output result of encryption
     * @return data buffer encryption result
     */
    public RpcResult encryptBlobEx(long cipher, long target, DataBuffer input, DataBuffer output) throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.encryptBlobEx(cipher, target, input, output);
    }


    /**
     * Encrypt data buffer with target node session key
     *
     * @param cipher supposed cipher
     * @param target recipient node id
     * @param input  raw data
     * @return data buffer with encrypted data in case of success encryption
     */
    public DataBuffer encryptBlobEx(long cipher, long target, DataBuffer input) throws RemoteException, BadRpcResultException {
        checkThreadContext();
        checkService();

        final DataBuffer result = new DataBuffer();
        final RpcResult blobEncryptionResult = remoteService.encryptBlobEx(cipher, target, input, result);
        if (blobEncryptionResult.isSuccessful()) {
            return result;
        }
        throw new BadRpcResultException(blobEncryptionResult);
    }


    /*
     * Decrypt data buffer with session key
     *
     * @params source [in] sender node id
     * @params input [in] data for decryption
     * @params output [out] result of decryption
     * @result data buffer decryption result
     */
    public RpcResult decryptBlob(long source, DataBuffer input, DataBuffer output) throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.decryptBlob(source, input, output);
    }


    /*
     * Decrypt data buffer with session key
     *
     * @params source sender node id
     * @params input  data for decryption
     * @return data buffer decryption result
     */
    public DataBuffer decryptBlob(long source, DataBuffer input) throws RemoteException, BadRpcResultException {
        checkThreadContext();
        checkService();

        final DataBuffer result = new DataBuffer();
        // Delegates to the out-parameter overload. A successful result returns the filled buffer;
        // any other result is thrown inside BadRpcResultException.
        final RpcResult blobDecryptionResult = decryptBlob(source, input, result);
        if (blobDecryptionResult.isSuccessful()) {
            return result;
        }
        throw new BadRpcResultException(blobDecryptionResult);
    }

    /*
     * Decrypt data buffer with session key
     *
     * @params cipher [in] supposed cipher
     * @params source [in] sender node id
     * @params input [in] data for decryption
     * @params output [out] result of decyption
     * @result data buffer decryption result
     */
    public RpcResult decryptBlobEx(long cipher, long source, DataBuffer input, DataBuffer output) throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.decryptBlobEx(cipher, source, input, output);
    }


    /*
     * Decrypt data buffer with session key
     *
     * @params cipher supposed cipher
     * @params source sender node id
     * @params input  data for decryption
     * @return data buffer decryption result
     */
    public DataBuffer decryptBlobEx(long cipher, long source, DataBuffer input) throws RemoteException, BadRpcResultException {
        checkThreadContext();
        checkService();

        final DataBuffer result = new DataBuffer();
        final RpcResult blobDecryptionResult = decryptBlobEx(cipher, source, input, result);
        if (blobDecryptionResult.isSuccessful()) {
            return result;
        }
        throw new BadRpcResultException(blobDecryptionResult);
    }

    /**
     * @return Unique client application identifier
     */
    public CharSequence getClientAppId() throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.getClientAppId();
    }

    /**
     * Checks whether UI restriction for native client is enabled
     */
    public boolean isRestrictedUiMode() throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.isRestrictedUiMode();
    }

    /**
     * Enable / disable UI restriction for native client
     */
    public void setRestrictedUiMode(boolean value) throws RemoteException {
        checkThreadContext();
        checkService();

        remoteService.setRestrictedUiMode(value);
    }

    /*
     * Get current user id from client library
     */
    public long getCurrentUserId() throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.getCurrentUserId();
    }


    /*
     * Get user information from client library
     */
    public RpcResult getUserInfo(long userId, UserInfo userInfo) throws RemoteException {
        checkThreadContext();
        checkService();

        return remoteService.getUserInfo(userId, userInfo);
    }

    public UserInfo getUserInfo(long userId) throws RemoteException, BadRpcResultException {
        checkThreadContext();
        checkService();

        UserInfo result = new UserInfo();
        RpcResult userInfoResult = getUserInfo(userId, result);
        if (userInfoResult.isSuccessful()) {
            return result;
        }
        throw new BadRpcResultException(userInfoResult);
    }

    public boolean isServiceConnected() {
        synchronized (bindLock) {
            // Both conditions are needed because remoteService survives a disconnect, for example
            // after the client process dies, while isBound becomes false.
            return remoteService != null && isBound;
        }
    }

    public boolean isDisposed() {
        // Read without the lock, so other threads may briefly see a stale value; the reconnect
        // thread is also woken by interrupt.
        return disposed;
    }

    /**
     * @return Name of actual VPN manager package
     */
    public String getClientPackage() {
        return clientPackage;
    }

    /**
     * @return Declared content providers
     */
    public ContentProviderDetails getContentProviderDetails() {
        return contentProviderDetails;
    }

    /**
     * Safe to call more than once: only the first call interrupts and joins the thread, and later
     * calls return at once without waiting.
     */
    public void dispose() {
        L.debug("{}: Dispose request", instanceCode);
        synchronized (bindLock) {
            if (disposed) {
                return;
            }
            disposed = true;
        }
        L.debug("{}: Interrupting reconnect thread", instanceCode);
        // The interrupt wakes the reconnect thread from wait or sleep; it then sees the disposed
        // flag, leaves its loop, and unbinds.
        reconnectThread.interrupt();
        L.debug("{}: Waiting for reconnect thread...", instanceCode);
        try {
            // Blocks until the unbind on the reconnect thread has finished. Calling dispose on
            // that thread itself, for example from a listener it invokes, makes join wait on its
            // own thread.
            reconnectThread.join();
        } catch (InterruptedException e) {
            L.error("{}: Thread join interrupted!", instanceCode);
        }
        L.debug("{}: Disposed", instanceCode);
    }

    public Intent getMakeReportIntent(File reportFileInCache) {
        // The report file must be under a path served by the provider with ReportFileProvider's
        // authority, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(targetContext, ReportFileProvider.getAuthority(targetContext), reportFileInCache);
        return getMakeReportIntent(contentUri);
    }

    /**
     * Expects a name of at least three characters; shorter input makes substring throw
     * StringIndexOutOfBoundsException.
     */
    @SuppressWarnings("SameParameterValue")
    private String makeAlternativePackageName(String newPackageName) {
        // Replaces the first three characters with "ru", for example "com.meldator.x" becomes
        // "ru.meldator.x".
        return "ru" + newPackageName.substring(3);
    }

    public Intent getMakeReportIntent(Uri reportFileInCache) {
        Intent intent = new Intent();
        // Explicit component inside the chosen client package; only this class name and its
        // variant from makeAlternativePackageName are tried.
        final String cn = "com.meldator.vipnetandroidclient.ui.reports.ExportedMakeReportActivity";
        intent.setComponent(new ComponentName(clientPackage, cn));

        PackageManager packageManager = targetContext.getPackageManager();
        List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When nothing resolves, the variant class name is set without checking that it resolves,
        // so starting the intent can still fail.
        if (resolvedActivities.size() == 0){

            L.debug("{} not found", cn);
            String altCn = makeAlternativePackageName(cn);
            intent.setComponent(new ComponentName(clientPackage, altCn));
        }
        // Clears any flags and then adds only the write grant, so the client activity can write
        // the report into the given Uri.
        intent.setFlags(0);
        intent.setData(reportFileInCache);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public SharedFileInfo getSharedFileInfo(String filePath) {
        // Files not listed by SharedFiles get a null Uri with zero size and time, and no query is
        // made.
        if (!SharedFiles.getAll().contains(filePath)) {
            L.trace("{} is not shared", filePath);
            return new SharedFileInfo(filePath, null, 0L, 0L);
        }

        // The content Uri is the shared-files provider prefix with the raw path appended, so the
        // path must already be in the form that provider expects.
        Uri contentUri = Uri.parse(contentProviderDetails.getSharedFilesProvider().getContentUriPrefix() + filePath);
        L.trace("URI: {}", contentUri);
        final long size;
        final long lastModified;
        try (Cursor cursor = targetContext.getContentResolver().query(contentUri,
                null, null, null, null)) {
            // Only the first row is read; any failure here, including a null cursor or a missing
            // column, is caught below.
            cursor.moveToFirst();
            size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
            lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("_last_modified"));
            L.trace("Retrieved file info: size={}, lastModified={}", size, lastModified);
        } catch (Exception e) {
            L.error("Cannot query information about {}", contentUri, e);
            // On failure the Uri is still returned but size and time are zero, the same values an
            // empty file with time 0 would give.
            return new SharedFileInfo(filePath, contentUri, 0L, 0L);
        }
        return new SharedFileInfo(filePath, contentUri, size, lastModified);
    }

    @Override
    public void close() throws Exception {
        // Lets try-with-resources dispose the instance; the throws clause comes from
        // AutoCloseable, and dispose itself throws no checked exception.
        dispose();
    }

    private void checkServiceDisposed() {
        if (isDisposed()) {
            // Every RPC and setClientStatusChangeListener fail fast with this exception once
            // dispose has run.
            throw new ApiAlreadyDisposedException();
        }
    }

    private void checkService() {
        checkServiceDisposed();

        if (!isServiceConnected()) {
            L.warn("{}: Service not connected: {}", instanceCode, clientPackage);
            // Blocks the caller until the binding exists or the budget runs out; the wait also
            // resets the backoff, so a sleeping reconnect loop retries sooner.
            waitServiceConnection();
        }
    }

    private void checkThreadContext() {
        // Thrown on the main looper's thread, where ServiceConnection callbacks also arrive, so
        // waiting there could not be ended by a connect event.
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new RpcOnMainThreadException();
        }
    }

    private void waitServiceConnection() {
        synchronized (bindLock) {
            try {
                // Resets the backoff and wakes the reconnect thread before waiting, so a thread in
                // an idle wait or in a backoff cycle moves on to a fresh attempt.
                dropReconnectTimeoutUnderLock();

                // The deadline is fixed once; for example, with the defaults it is 10 s from
                // entry, even across many one-second wakeups.
                long end = System.currentTimeMillis() + reconnectStepTimeoutMs * reconnectWaitSteps;
                L.debug("{}: Waiting service connection for {} s...", instanceCode, reconnectStepTimeoutMs * reconnectWaitSteps / 1000);
                while (!isServiceConnected() && (System.currentTimeMillis() < end)) {
                    // wait releases bindLock, so onServiceConnected can take it, set the fields
                    // and notifyAll to end this loop early.
                    bindLock.wait(reconnectStepTimeoutMs);
                }
                L.debug("{}: Waiting service finished", instanceCode);
            } catch (InterruptedException e) {
                L.debug("{}: Waiting service interrupted", instanceCode);
            }
        }
        // Checked after the lock is released. A timeout and an interrupted wait both end here with
        // ServiceConnectionTimeoutException when still unbound.
        if (!isServiceConnected()) {
            throw new ServiceConnectionTimeoutException();
        }
    }

    private void dropReconnectTimeoutUnderLock() {
        // Caller must hold bindLock. Zero attempts sends the reconnect thread back to event waits,
        // and the delay is set to the minimum for the next failure.
        reconnectAttempt = 0;
        delay = exponentialBackoffMinDelayMs;
        bindLock.notifyAll();
    }

    /**
     * Connects to client service, creating it if needed
     */
    private void connectService() throws RemoteException {
        // A missing service counts as a failed attempt in tryConnect, which then raises
        // reconnectAttempt and starts the backoff.
        if (!isServiceAvailable()) {
            throw new RemoteException("ViPNetClientApiService is not available");
        }

        // The status read here is only logged; listeners receive status once the connection is
        // reported.
        ClientStatus clientStatus = getContentProviderDetails().getClientStatusInfo();
        L.debug("{}: Client info status: {}", instanceCode, clientStatus);
        // Success means only that the bind was requested; the binder arrives later in
        // onServiceConnected.
        bindService();
    }

    private void onClientStatusChanged(Uri uri) {
        // Rereads the status through the provider rather than trusting the notified URI; a null
        // read is dropped.
        ClientStatus clientStatus = getContentProviderDetails().getClientStatusInfo();
        if (clientStatus != null) {
            notifyClientStatusChanged(clientStatus);
        }
    }

    private void notifyClientStatusChanged(ClientStatus clientStatus) {
        // Equal consecutive statuses are swallowed, so the listener sees only changes, whether
        // they come from the observer or the reconnect thread.
        if (clientStatus.isEqualTo(latestStatus)) {
            L.warn("{}: Skip status change notification, not changed {}", instanceCode, clientStatus);
            return;
        }
        L.debug("{}: Client info status changed:\n  {}\n\u2192 {}", instanceCode, latestStatus, clientStatus);
        latestStatus = clientStatus;

        // Copied to a local so that a concurrent setClientStatusChangeListener(null) cannot null
        // it between the check and the call.
        ClientStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onClientStatusChanged(clientStatus);
        }
    }

    /**
     * Creates service intent for the client package
     */
    private Intent createServiceIntent() {
        // Action plus explicit package; Android requires service intents to name a package, and
        // this limits resolution to the chosen client.
        Intent serviceIntent = new Intent(COMMAND_LISTENER_CLASS_NAME);
        serviceIntent.setPackage(clientPackage);
        return serviceIntent;
    }

    /**
     * Checks whether the client's API service can be resolved.
     */
    private boolean isServiceAvailable() {
        Intent serviceIntent = createServiceIntent();

        PackageManager packageManager = targetContext.getPackageManager();
        // Null means the client declares no service for this action, so connectService fails
        // without trying to bind.
        ResolveInfo resolveInfo = packageManager.resolveService(serviceIntent, 0);
        L.debug("{}: Service resolveInfo: {}", instanceCode, resolveInfo);
        boolean result = resolveInfo != null;
        L.debug("{}: Service is available: {}", instanceCode, result);
        return result;
    }

    /**
     * Service binding for VPN manager
     */
    private void bindService() throws RemoteException {
        Intent serviceIntent = createServiceIntent();

        L.debug("{}: Binding app remote service...", instanceCode);
        // BIND_AUTO_CREATE starts the service if needed. A false return means the bind was
        // refused, which becomes a RemoteException for the backoff path.
        if (targetContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            bindRequested = true;
            L.debug("{}: Binding app remote service... success!", instanceCode);
        } else {
            throw new RemoteException("Failed to bind to ViPNet client API service");
        }
    }

    private static void copyFileUsingStream(File source, File dest) throws IOException {
        // The old file is removed first so the new copy does not mix with leftover content.
        if (dest.exists()) {
            dest.delete();
        }
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1; try-with-resources closes both streams
            // even when a write fails.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * Callbacks are delivered on the main thread; they only update fields under bindLock and wake
     * waiters, so they never block on RPCs.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            performDisconnect();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.debug("{}: {} binding: Service connected, entry", instanceCode, COMMAND_LISTENER_CLASS_NAME);
            synchronized (bindLock) {
                // Stores the binder proxy and resets the backoff under the lock, and the notifyAll
                // inside that reset wakes both the reconnect thread and any RPC waiting for the
                // connection.
                remoteService = IViPNetClientService.Stub.asInterface(service);
                isBound = true;

                dropReconnectTimeoutUnderLock();
            }
            L.debug("{}: {} binding: Service connected, bound", instanceCode, COMMAND_LISTENER_CLASS_NAME);
            // Registered after the lock is released; it watches the status URI from the provider
            // for this connection and is removed in performDisconnect.
            clientStatusInfoObserver.register(targetContext.getContentResolver(),
                    new Uri[]{getContentProviderDetails().getStatusInfoUriProvider().getClientStatusInfoUri()});
        }
    };

    private void performDisconnect() {
        // Only isBound is cleared, and the notify wakes the reconnect thread so it reconnects
        // immediately with reconnectAttempt still at zero.
        synchronized (bindLock) {
            isBound = false;
            bindLock.notifyAll();
        }
        L.debug("{}: {} binding: Service disconnected", instanceCode, COMMAND_LISTENER_CLASS_NAME);
        // Stops status observation for the lost connection; a new one is registered on the next
        // onServiceConnected.
        clientStatusInfoObserver.unregister();
    }

    /**
     * Owns the connection lifecycle: it binds, waits for bind events, reports each new connection
     * to the service and the listener, and backs off after failed attempts until disposed.
     */
    class ReconnectThread extends Thread {

        @Override
        public void run() {
            L.debug("{}: Reconnect thread started", instanceCode);
            // Tracks whether the current connection has already been reported, so connected() and
            // the status push run once per connection.
            boolean connectedNotified = false;
            while (!isDisposed()) {
                if (!isServiceConnected()) {
                    // A lost connection must be reported again once it is back, so the flag resets
                    // before each attempt.
                    connectedNotified = false;
                    tryConnect();
                }
                try {
                    if (reconnectAttempt == 0) {
                        synchronized (bindLock) {
                            // Sleeps only while nothing new has happened, so a connect that has
                            // not been reported, or a disconnect after a report, skips the wait.
                            if (isServiceConnected() == connectedNotified) {
                                L.debug("{}: Waiting for bind event...", instanceCode);
                                bindLock.wait();
                            }
                        }
                    }
                    if (isDisposed()) {
                        break;
                    }
                    // Runs on this thread, not the main one, so the remote connected() call and
                    // the status read cannot block the ServiceConnection callbacks.
                    if (isServiceConnected() && !connectedNotified) {
                        connectedNotified = true;
                        try {
                            // Failure is only logged, because the binding itself is still usable
                            // and the status push below should still happen.
                            remoteService.connected(targetContext.getPackageName());
                        } catch (Exception e) {
                            L.error("Connected notification failed", e);
                        }
                        ClientStatus clientStatus = getContentProviderDetails().getClientStatusInfo();
                        if (clientStatus != null) {
                            notifyClientStatusChanged(clientStatus);
                        }
                        // Goes back to the top, where the connected state leads straight to the
                        // idle wait.
                        continue;
                    }
                    // A zero count here follows a disconnect or a reset, so the loop retries at
                    // once; any other count means the last attempt failed.
                    if (reconnectAttempt == 0) {
                        L.debug("{}: Immediate reconnect...", instanceCode);
                    } else {
                        L.debug("{}: Sleeping for {} ms", instanceCode, delay);
                        // For example, after the second failure the delay is 1000 ms, and
                        // updateDelay then makes the next one about 1500 ms.
                        Thread.sleep(delay);
                        updateDelay();
                    }
                    if (isDisposed()) {
                        break;
                    }
                } catch (InterruptedException ignored) {
                    L.debug("{}: Reconnect thread - interrupt!", instanceCode);
                }
            }

            L.debug("{}: Terminating reconnect thread - disposed, unbind service...", instanceCode);
            // Unbinding happens whenever a bind request succeeded. performDisconnect is called by
            // hand, once a connection was made, because unbindService does not deliver
            // onServiceDisconnected.
            if (bindRequested) {
                targetContext.unbindService(mServiceConnection);
            }
            if (remoteService != null) {
                performDisconnect();
            }

            L.debug("{}: Reconnect thread finished", instanceCode);
        }

        private void updateDelay() {
            // Zero only before the first backoff; it becomes the 1000 ms minimum, and later calls
            // grow it.
            if (0 == delay) {
                delay = exponentialBackoffMinDelayMs;
            } else {
                // Growth is capped before jitter: 300000 * 1.5 stays at 300000.
                delay = (long) Math.min(delay * exponentialBackoffFactor, exponentialBackoffMaxDelayMs);
                // Adds a random shift in [-10%, +10%); for example, 1500 becomes a value between
                // 1350 and 1650 ms.
                delay += delay * exponentialBackoffJitter * (Math.random() * 2.0 - 1.0);
            }
        }

        private void tryConnect() {
            L.debug("{}: Try connecting service, attempt #{}", instanceCode, reconnectAttempt);
            try {
                connectService();
            } catch (Exception exception) {
                L.error("{}: Connecting failed, attempt #{}, error: {}", instanceCode, reconnectAttempt, exception.getMessage(), exception);
                // Any exception, including RemoteException from a missing service or refused bind,
                // counts as one failed attempt and switches the loop to backoff sleeps.
                reconnectAttempt++;
            }
        }
    }
}
