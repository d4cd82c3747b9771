/*
 * Stand-in for the system's screen-capture consent and the media projection it grants (a device facility the
 * app reaches through MediaProjectionManager): approving gives the result Intent the consent screen returns,
 * carrying a projection token that records start, stop and its callbacks, as the system's projection service does.
 */
package standin.screen;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScreenCaptureConsent extends IMediaProjection.Stub {
    private static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    private final List<IMediaProjectionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean started, stopped;
    private int taskId = -1;
    private ActivityOptions.LaunchCookie cookie;

    public ScreenCaptureConsent(android.content.Context context) {
        super(new android.os.PermissionEnforcer(context));
    }

    /** The user approves: the consent screen's result data with a fresh projection. */
    public static Intent approve(ScreenCaptureConsent projection) {
        Intent data = new Intent();
        data.putExtra(EXTRA_MEDIA_PROJECTION, projection.asBinder());
        return data;
    }

    public boolean running() {
        return started && !stopped;
    }

    @Override public void start(IMediaProjectionCallback callback) {
        if (started) throw new IllegalStateException("projection already started");
        started = true;
        callbacks.add(callback);
    }

    @Override public void stop() throws RemoteException {
        if (stopped) return;
        stopped = true;
        for (IMediaProjectionCallback c : callbacks) c.onStop();
    }

    @Override public boolean canProjectAudio() { return false; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { callbacks.add(callback); }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { callbacks.remove(callback); }
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return cookie; }
    @Override public int getTaskId() { return taskId; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) { cookie = launchCookie; }
    @Override public void setTaskId(int id) { taskId = id; }
    @Override public boolean isValid() { return !stopped; }
    @Override public void notifyVirtualDisplayCreated(int displayId) { }
}
