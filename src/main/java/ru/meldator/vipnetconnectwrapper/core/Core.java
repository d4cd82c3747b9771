/*
 * Owns the single connection to the native core: the constructor migrates storage, loads the
 * shared libraries, opens the core and keeps the returned handle that every native call and every
 * manager receives. Contact, call, chat, event, video and push managers are built lazily on first
 * request, each under its own lock, while the SIP server, settings and statistic managers are
 * built eagerly once the handle exists. Status, own-account and user-data-work callbacks are
 * dispatched to subscribers on one background thread, so subscribers get them in queue order and
 * never on the caller's thread. Backup, restore, erase, suspend, resume, close and abort forward
 * straight to native calls with the handle.
 */
package ru.meldator.vipnetconnectwrapper.core;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.R;
import ru.meldator.vipnetconnectwrapper.callManager.CallManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;
import ru.meldator.vipnetconnectwrapper.files.WorkingDir;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;
import ru.meldator.vipnetconnectwrapper.migration_to_internal_storage.MigrationToInternalStorage;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.NativeStatusNotificator;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;
import ru.meldator.vipnetconnectwrapper.pushNotificationManager.PushNotificationManager;
import ru.meldator.vipnetconnectwrapper.settingsManager.SettingsManager;
import ru.meldator.vipnetconnectwrapper.sipServerManager.SipServerManager;
import ru.meldator.vipnetconnectwrapper.statisticManager.StatisticManager;
import ru.meldator.vipnetconnectwrapper.videoManager.VideoManager;

public class Core {
    /**
     * Token passed to every manager; its private constructor means only Core can create one, and
     * Core creates exactly one in its constructor.
     */
    public static class Accessor {
        private Accessor() {  }
    }

    private static final String OLD_DATABASE_NAME = "vipnetcomm.db";

    /**
     * Replaced wholesale on each add or remove instead of being mutated, so a dispatch loop
     * iterating an older list is never disturbed; volatile makes the new list visible to the
     * executor thread.
     */
    private volatile List<ApplicationStatusSubscriber> subscribers;

    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
     */
    private static volatile Core INSTANCE;

    /**
     * One worker thread delivers all subscriber callbacks in the order they were queued.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write list, so dispatch can iterate while subscribers are added or removed; whether
     * it is empty decides when the native data-work subscription is made or dropped.
     */
    private List<UserDataWorkSubscriber> userDataWorkSubscribers = new CopyOnWriteArrayList<>();

    private Accessor accessor;

    private ChatManager chatManager;
    private final Object chatManagerLock;

    private ContactManager contactManager;
    private final Object contactManagerLock;

    private CallManager callManager;
    private final Object callManagerLock;

    private EventManager eventManager;
    private final Object eventManagerLock;

    private VideoManager videoManager;
    private final Object videoManagerLock;

    private PushNotificationManager pushNotificationManager;
    private final Object pushNotificationManagerLock;

    private SipServerManager sipServerManager;

    private NativeStatusNotificator nativeStatusNotificator;

    private SettingsManager settingsManager;

    private StatisticManager statisticManager;

    private static ContactsService contactsService;

    /**
     * Handle returned by the native open; it is never 0 here, because open throws on 0.
     */
    private long handle;
    private final String platformName;
    private final List<DeviceFeature> deviceFeatures;

    /**
     * Direct buffer handed to native addSubscriber, sized two bytes plus one per PropertyType
     * value, e.g. seven bytes if there are five property types.
     */
    private final ByteBuffer changedBuffer;

    /**
     * Double-checked locking: only the first call builds the instance, so the arguments of later
     * calls are ignored. addSubscriber runs inside the lock right after construction, so it is
     * registered once per instance.
     */
    public static Core getInstance(
            final Context context,
            final String platformName,
            final List<DeviceFeature> deviceFeatures,
            final ContactsService contactsService,
            final VipnetActivatedNotificator activatedNotificator
    ) {
        if (INSTANCE == null) {
            synchronized (Core.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Core(
                            context,
                            platformName,
                            deviceFeatures,
                            contactsService,
                            activatedNotificator
                    );
                    INSTANCE.addSubscriber(
                            INSTANCE.handle,
                            INSTANCE.changedBuffer
                    );
                }
            }
        }
        return INSTANCE;
    }

    private Core(
            final Context context,
            final String platformName,
            final List<DeviceFeature> deviceFeatures,
            final ContactsService contactsService,
            final VipnetActivatedNotificator activatedNotificator
    ) {
        // Migration runs before the native core is opened below, so open works against storage as
        // it stands after migration.
        MigrationToInternalStorage.migrateIfRequired(context);

        // All six libraries are loaded before the first native call (open) below; calling a native
        // method whose library is not loaded throws UnsatisfiedLinkError.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Qt5Core");
        System.loadLibrary("Qt5Network");
        System.loadLibrary("Qt5Sql");
        System.loadLibrary("Qt5Xml");
        System.loadLibrary("vipnet_connect_core_android_wrapper");

        // Static, so it is shared across the class; with the singleton it is assigned only once.
        Core.contactsService = contactsService;

        this.platformName = platformName;
        this.deviceFeatures = deviceFeatures;

        accessor = new Accessor();
        nativeStatusNotificator = new NativeStatusNotificator(
                context,
                0L,
                activatedNotificator,
                contactsService
        );
        // Availability is announced before open, and the notificator is started only after open
        // returns; if open throws, start is never reached.
        nativeStatusNotificator.notifyAvailability();
        handle = open(
                context,
                false,
                context.getDatabasePath(OLD_DATABASE_NAME).getAbsolutePath()
        );
        nativeStatusNotificator.start();

        // Each lazily built manager gets its own lock, so building one never blocks another
        // manager's getter.
        contactManagerLock = new Object();

        callManagerLock = new Object();

        chatManagerLock = new Object();

        eventManagerLock = new Object();

        videoManagerLock = new Object();

        pushNotificationManagerLock = new Object();

        // These three managers are built eagerly, after open, because they need the handle.
        sipServerManager = new SipServerManager(handle, accessor);

        settingsManager = new SettingsManager(handle, accessor);

        statisticManager = new StatisticManager(handle, accessor);

        changedBuffer = ByteBuffer.allocateDirect(2 + PropertyType.values().length);
        // Must be non-null before any subscriber is added, since addStatusSubscriber copies from
        // it.
        subscribers = new ArrayList<>();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    /**
     * Stops and restarts the same notificator object rather than creating a new one.
     */
    public void restartNativeStatusNotificator() {
        nativeStatusNotificator.stop();
        nativeStatusNotificator.start();
    }

    /**
     * Builds the manager on first call under its lock and returns that same instance afterwards;
     * the other lazy getters below follow the same pattern.
     */
    public ContactManager getContactManager() {
        synchronized (contactManagerLock) {
            if (contactManager == null) {
                contactManager = new ContactManager(accessor, handle);
            }

            return contactManager;
        }
    }

    public CallManager getCallManager() {
        synchronized (callManagerLock) {
            if (callManager == null) {
                callManager = new CallManager(accessor, handle);
            }

            return callManager;
        }
    }

    public VideoManager getVideoManager() {
        synchronized (videoManagerLock) {
            if (videoManager == null) {
                videoManager = new VideoManager(accessor, handle);
            }

            return videoManager;
        }
    }

    public ChatManager getChatManager() {
        synchronized (chatManagerLock) {
            if (chatManager == null) {
                chatManager = new ChatManager(accessor, handle);
            }

            return chatManager;
        }
    }

    public EventManager getEventManager() {
        synchronized (eventManagerLock) {
            if (eventManager == null) {
                eventManager = new EventManager(accessor, handle);
            }

            return eventManager;
        }
    }

    public PushNotificationManager getPushNotificationManager() {
        synchronized (pushNotificationManagerLock) {
            if (pushNotificationManager == null) {
                pushNotificationManager = new PushNotificationManager(accessor, handle);
            }

            return pushNotificationManager;
        }
    }

    public SipServerManager getSipServerManager() {
        return sipServerManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public StatisticManager getStatisticManager() {
        return statisticManager;
    }

    /**
     * Unlike resume, no error code comes back to check.
     */
    public void suspend() {
        suspend(handle);
    }

    /**
     * Converts the native int to ErrorCode and throws CoreException for anything other than OK.
     */
    public void resume() {
        final ErrorCode code = ErrorCode.getInstance(resume(handle));
        if (code != ErrorCode.OK) {
            throw new CoreException("resume() causes error: %s", code);
        }
    }

    /**
     * A 4-byte direct buffer is filled by native code, read back as an int and mapped to
     * ErrorCode; the buffer is closed when the method returns.
     */
    public ErrorCode getApplicationStatus() {
        try (final BufferReader bufferReader = new BufferReader(Integer.BYTES)) {
            getApplicationStatus(handle, bufferReader.getDirectBuffer());
            return ErrorCode.getInstance(bufferReader.readInt(Integer.BYTES));
        }
    }

    /**
     * The returned buffer starts with a two-byte count followed by that many strings; e.g. a count
     * of 2 gives two readString calls and a two-element list, and a count of 0 gives an empty
     * list.
     */
    public List<String> getLogFilePaths() {
        try (final BufferReader bufferReader = new BufferReader(logFilePaths(handle))) {
            final List<String> result = new ArrayList<>();

            for (int listSize = bufferReader.readInt(Short.BYTES); listSize > 0; --listSize) {
                result.add(bufferReader.readString());
            }

            return result;
        }
    }

    /**
     * Copies the current list, appends and swaps in the copy; adding the same subscriber twice
     * makes it notified twice.
     */
    public void addStatusSubscriber(final ApplicationStatusSubscriber subscriber) {
        final List<ApplicationStatusSubscriber> newList = new ArrayList<>();
        newList.addAll(subscribers);
        newList.add(subscriber);
        subscribers = newList;
    }

    /**
     * Same copy-and-swap as add; List.remove drops only the first equal entry.
     */
    public void removeStatusSubscriber(final ApplicationStatusSubscriber subscriber) {
        final List<ApplicationStatusSubscriber> newList = new ArrayList<>();
        newList.addAll(subscribers);
        newList.remove(subscriber);
        subscribers = newList;
    }

    /**
     * The native subscription is made only when the first subscriber arrives, before it is added
     * to the list.
     */
    public void addUserDataWorkSubscriber(final UserDataWorkSubscriber subscriber) {
        if (userDataWorkSubscribers.isEmpty()) {
            subscribeOnDataWork(handle);
        }
        userDataWorkSubscribers.add(subscriber);
    }

    /**
     * Once the list is empty after removal, the native subscription is dropped.
     */
    public void removeUserDataWorkSubscriber(final UserDataWorkSubscriber subscriber) {
        userDataWorkSubscribers.remove(subscriber);
        if (userDataWorkSubscribers.isEmpty()) {
            unsubscribeFromDataWork(handle);
        }
    }

    public long getUserDataTotalSize(final int objects) {
        return userDataTotalSize(handle, objects);
    }

    public void eraseUserData() {
        eraseUserData(handle);
    }

    public void terminateUserDataWork() {
        terminateUserDataWork(handle);
    }

    public void backupUserData(
            final String destinationDirectory,
            final boolean licenseRequired,
            final boolean includeFileTransfers
    ) {
        backupUserData(handle, destinationDirectory, licenseRequired, includeFileTransfers);
    }

    /**
     * Native code returns a serialized buffer that BackupInfoKt.readBackupInfo parses; the reader
     * is closed afterwards.
     */
    public BackupInfo readBackupInfo(final String backupDirectory) {
        try (final BufferReader bufferReader = new BufferReader(readBackupInfo(handle, backupDirectory))) {
            return BackupInfoKt.readBackupInfo(bufferReader);
        }
    }

    public void restoreUserData(final String sourceDirectory) {
        restoreUserData(handle, sourceDirectory);
    }

    /**
     * Throws CoreException on a non-OK code; the handle and cached managers stay as they are
     * either way.
     */
    public void close() {
        final ErrorCode code = ErrorCode.getInstance(close(handle));
        if (code != ErrorCode.OK) {
            throw new CoreException("close() causes error: %s", code);
        }
    }

    public void abort() {
        abort(handle);
    }

    /**
     * Writes the bundled account settings into the working directory, packs the paths and
     * application info into direct buffers, and calls the native open. A 0 result throws at once;
     * otherwise the error code read from errorCodeReader must be OK. All buffers are closed on
     * return or throw.
     */
    private long open(
            final Context context,
            final boolean clearCache,
            final String databaseName
    ) {
        final String path = WorkingDir.getCoreWorkingDirPath(context);
        final String accountSettingsFile = path + File.separator + "account_settings.xml";
        // FileOutputStream truncates, so the bundled file overwrites any existing copy on every
        // open.
        copy(context, R.raw.account_settings, accountSettingsFile);

        try (
            final BufferReader errorCodeReader = new BufferReader(Integer.BYTES);
            final BufferWriter dirWriter = new BufferWriter(path);
            final BufferWriter databaseNameWriter = new BufferWriter(databaseName);
            final BufferWriter libDirectoryWriter = new BufferWriter(
                    context.getApplicationInfo().nativeLibraryDir
            );
            final BufferWriter appInfoWriter = new BufferWriter(ApplicationInfo.MAX_SIZE)
        ) {
            final ApplicationInfo applicationInfo = getApplicationInfo(
                    context,
                    platformName,
                    deviceFeatures
            );

            // When the package info could not be read, the application-info buffer is passed
            // without being written.
            if (applicationInfo != null) {
                appInfoWriter.writeApplicationInfo(applicationInfo);
            }

            final long result = open(
                    context,
                    clearCache,
                    dirWriter.getDirectBuffer(),
                    databaseNameWriter.getDirectBuffer(),
                    libDirectoryWriter.getDirectBuffer(),
                    errorCodeReader.getDirectBuffer(),
                    appInfoWriter.getDirectBuffer()
            );
            // The zero handle is checked first; the error code buffer is read only once a handle
            // came back.
            if (0L == result) {
                throw new CoreException(
                        "open(%s, %s) method causes error: open vipnetconnectwrapper",
                        path,
                        databaseName
                );
            }

            final ErrorCode code = ErrorCode.getInstance(errorCodeReader.readInt(Integer.BYTES));
            if (code != ErrorCode.OK) {
                throw new CoreException(
                        "open(%s, %s) method causes error: %s",
                        path,
                        databaseName,
                        code
                );
            }

            return result;
        }
    }

    /**
     * Raw-int entry point: maps the code to ErrorCode and hands it to the enum overload.
     */
    @SuppressWarnings("unused")
    private void onStatusChanged(final int errorCode) {
        onStatusChanged(ErrorCode.getInstance(errorCode));
    }

    /**
     * Package-private, so other classes in this package can push a status; the task reads the
     * subscriber list current when it runs and skips null entries.
     */
    void onStatusChanged(final ErrorCode errorCode) {
        executor.execute(() -> {
            for (final ApplicationStatusSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onStatusChanged(errorCode);
                }
            }
        });
    }

    /**
     * The buffer holds a one-byte count followed by that many enum values; e.g. a count of 2 gives
     * a two-element list. Parsing happens on the calling thread, so the buffer is fully read
     * before this method returns and only the list goes to the executor.
     */
    @SuppressWarnings("unused")
    private void onOwnAccountChanged(final ByteBuffer buffer) {
        final List<PropertyType> propertyTypes = new ArrayList<>();
        final BufferReader reader = new BufferReader(buffer);
        int size = reader.readInt(Byte.BYTES);

        while (size-- > 0) {
            propertyTypes.add(reader.readEnum(PropertyType.class));
        }

        executor.execute(() -> {
            for (final ApplicationStatusSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onOwnAccountChanged(propertyTypes);
                }
            }
        });
    }

    /**
     * Streams in 1 KB chunks until read returns -1; an IOException is rethrown unchecked, which
     * makes open fail.
     */
    private void copy(
            final Context context,
            final int srcId,
            final String dstPath
    ) {
        try (final InputStream in = context.getResources().openRawResource(srcId);
             FileOutputStream out = new FileOutputStream(dstPath)) {
            final byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null only when the package lookup throws NameNotFoundException.
     */
    private static ApplicationInfo getApplicationInfo(
            final Context context,
            final String platformName,
            final List<DeviceFeature> deviceFeatures
    ) {
        try {
            final String packageName = context.getPackageName();
            final PackageManager packageManager = context.getPackageManager();
            // %S upper-cases each argument, e.g. manufacturer "acme" and model "x1" give "ACME
            // X1".
            final String deviceName =
                    String.format("%S %S", Build.MANUFACTURER, Build.MODEL);
            final String osName =
                    String.format("Android %s", Build.VERSION.RELEASE);
            final android.content.pm.ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(packageName, 0);
            final String applicationName = (applicationInfo != null)? packageManager
                    .getApplicationLabel(applicationInfo)
                    .toString() : "Unknown";
            final String applicationVersion = packageManager.getPackageInfo(packageName, 0).versionName;
            return new ApplicationInfo(
                    deviceName,
                    osName,
                    applicationName,
                    applicationVersion,
                    platformName,
                    deviceFeatures
            );
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Queues a progress update for every user-data-work subscriber on the executor;
     * onProgressChanged receives total first, then done.
     */
    @SuppressWarnings("unused")
    private void notifyUserDataWorkProgressChanged(long done, long total) {
        executor.execute(() -> {
            for (final UserDataWorkSubscriber subscriber : userDataWorkSubscribers) {
                if (subscriber != null) {
                    subscriber.onProgressChanged(total, done);
                }
            }
        });
    }

    /**
     * The int is used as an ordinal of UserDataWorkSubscriber.ErrorCode; a value outside that
     * range throws ArrayIndexOutOfBoundsException on the executor thread and no subscriber is
     * notified.
     */
    @SuppressWarnings("unused")
    private void notifyUserDataWorkFinished(int errorCode) {
        executor.execute(() -> {
            for (final UserDataWorkSubscriber subscriber : userDataWorkSubscribers) {
                if (subscriber != null) {
                    subscriber.onFinish(UserDataWorkSubscriber.ErrorCode.values()[errorCode]);
                }
            }
        });
    }

    /**
     * Returns the core handle, 0 on failure; the Java side then reads a 4-byte error code from the
     * errorCode buffer.
     */
    private native long open(
            final Context context,
            final boolean clearCache,
            final ByteBuffer dirPath,
            final ByteBuffer databaseName,
            final ByteBuffer libDirectory,
            final ByteBuffer errorCode,
            final ByteBuffer applicationInfo
    );

    private native int close(final long handle);

    private native void abort(final long handle);

    private native void suspend(final long handle);

    private native int resume(final long handle);

    private native void getApplicationStatus(
            final long handle,
            final ByteBuffer errorCode
    );

    private native ByteBuffer logFilePaths(final long handle);

    private native void subscribeOnDataWork(final long handle);

    private native void unsubscribeFromDataWork(final long handle);

    private native long userDataTotalSize(final long handle, final int objects);

    private native void eraseUserData(final long handle);

    private native void terminateUserDataWork(final long handle);

    private native void backupUserData(
            final long handle,
            final String destinationDirectory,
            final boolean licenseRequired,
            final boolean includeFileTransfers
    );

    private native ByteBuffer readBackupInfo(
            final long handle,
            final String backupDirectory
    );

    private native void restoreUserData(
            final long handle,
            final String sourceDirectory
    );

    /**
     * Called once, from getInstance, with the handle and changedBuffer.
     */
    private native void addSubscriber(
            final long handle,
            final ByteBuffer changedBuffer
    );
}
