/*
 * Stand-in for the natives of Core (lifecycle, application status, log paths, user data work), which live in
 * the native messaging core library: a Robolectric shadow serving them from the in-memory core (CoreState).
 */
package standin.core;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;

@Implements(value = Core.class, isInAndroidSdk = false)
public class ShadowCore {
    @RealObject
    private Core real;

    @Implementation
    protected long open(Context context, boolean clearCache, ByteBuffer dirPath, ByteBuffer databaseName,
                        ByteBuffer libDirectory, ByteBuffer errorCode, ByteBuffer applicationInfo) {
        CoreState s = CoreState.get();
        s.contactsService = ReflectionHelpers.getStaticField(Core.class, "contactsService");
        s.coreObject = real;
        try {
            BufferReader info = Wire.in(applicationInfo);
            info.readString();
            info.readString();
            info.readString();
            s.appVersion = info.readString();
            String platform = info.readString();
            if (!platform.isEmpty()) s.platform = platform;
        } catch (RuntimeException e) {
            // an unwritten (all zero) application info reads as empty strings or runs short: keep the defaults
        }
        long handle = s.open(context, Wire.string(dirPath));
        Wire.out(errorCode).writeInt(4, handle == 0 ? Wire.code(ErrorCode.OPEN_FAILED) : Wire.OK);
        return handle;
    }

    @Implementation
    protected int close(long handle) {
        CoreState.get().stopNetwork();
        return Wire.OK;
    }

    @Implementation
    protected void abort(long handle) {
        CoreState.get().stopNetwork();
        CoreState.get().terminateDataWork();
    }

    @Implementation
    protected void suspend(long handle) {
        CoreState.get().stopNetwork();
    }

    @Implementation
    protected int resume(long handle) {
        CoreState s = CoreState.get();
        if (s.workDir == null) return Wire.code(ErrorCode.INVALID_STATE);
        if (!s.activeTransfers.isEmpty()) s.startNetwork();
        return Wire.OK;
    }

    @Implementation
    protected void getApplicationStatus(long handle, ByteBuffer errorCode) {
        CoreState s = CoreState.get();
        Wire.out(errorCode).writeInt(4, s.tx(s::status));
    }

    @Implementation
    protected ByteBuffer logFilePaths(long handle) {
        CoreState s = CoreState.get();
        List<String> paths = new ArrayList<>();
        File[] logs = s.workDir == null ? null : new File(s.workDir, "logs").listFiles();
        if (logs != null) for (File f : logs) paths.add(f.getAbsolutePath());
        int size = 2;
        for (String p : paths) size += 2 + p.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        return Wire.fresh(size, w -> {
            w.writeInt(2, paths.size());
            for (String p : paths) w.writeString(p);
        });
    }

    @Implementation
    protected void subscribeOnDataWork(long handle) {
        CoreState.get().dataWorkSubscribed = true;
    }

    @Implementation
    protected void unsubscribeFromDataWork(long handle) {
        CoreState.get().dataWorkSubscribed = false;
    }

    @Implementation
    protected long userDataTotalSize(long handle, int objects) {
        return CoreState.get().totalSize(objects);
    }

    @Implementation
    protected void eraseUserData(long handle) {
        CoreState.get().erase();
    }

    @Implementation
    protected void terminateUserDataWork(long handle) {
        CoreState.get().terminateDataWork();
    }

    @Implementation
    protected void backupUserData(long handle, String destinationDirectory, boolean licenseRequired, boolean includeFileTransfers) {
        CoreState.get().backup(destinationDirectory, includeFileTransfers);
    }

    @Implementation
    protected ByteBuffer readBackupInfo(long handle, String backupDirectory) {
        return CoreState.get().backupInfo(backupDirectory);
    }

    @Implementation
    protected void restoreUserData(long handle, String sourceDirectory) {
        CoreState.get().restore(sourceDirectory);
    }

    @Implementation
    protected void addSubscriber(long handle, ByteBuffer changedBuffer) {
        CoreState.get().coreObject = real;
    }

}
