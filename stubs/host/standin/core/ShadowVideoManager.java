/*
 * Stand-in for the natives of VideoManager (the local camera, the self preview and screen capture of the native
 * video engine): a Robolectric shadow over the device state in Calls. The camera is a device: only which one is
 * selected and whether it captures is kept.
 */
package standin.core;

import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.meldator.vipnetconnectwrapper.videoManager.VideoManager;

@Implements(value = VideoManager.class, isInAndroidSdk = false)
public class ShadowVideoManager {

    @Implementation
    protected void setVideoPreviewView(long coreHandle, SurfaceView previewView) {
        Calls.get().previewView = previewView;
    }

    @Implementation
    protected void removeVideoPreviewView(long coreHandle) {
        Calls.get().previewView = null;
    }

    @Implementation
    protected void switchVideoDevice(long coreHandle, int videoDeviceIndex) {
        Calls.get().videoDevice = videoDeviceIndex;
    }

    @Implementation
    protected int getVideoDevice(long coreHandle) {
        return Calls.get().videoDevice;
    }

    @Implementation
    protected void startVideoDeviceCapture(long coreHandle) {
        Calls.get().videoSource = 1;
    }

    @Implementation
    protected void stopVideoDeviceCapture(long coreHandle) {
        Calls calls = Calls.get();
        if (calls.videoSource == 1) calls.videoSource = 0;
    }

    @Implementation
    protected void startScreenSharing(long coreHandle) {
        Calls.get().videoSource = 2;
    }

    @Implementation
    protected void stopScreenSharing(long coreHandle) {
        Calls calls = Calls.get();
        if (calls.videoSource == 2) calls.videoSource = 0;
    }

    @Implementation
    protected int getVideoSource(long coreHandle) {
        return Calls.get().videoSource;
    }
}
