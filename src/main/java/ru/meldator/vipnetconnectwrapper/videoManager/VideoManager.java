/*
 * Thin Java front for the native core's video functions: most public methods log their name, then
 * call a native counterpart with the stored core handle. Enums cross the boundary as ordinals,
 * VideoDevice going out and both VideoDevice and VideoSource coming back, so native indices must
 * follow enum declaration order. Attaching and removing the preview view share one lock, while
 * capture, screen sharing and device switching run without synchronization.
 */
package ru.meldator.vipnetconnectwrapper.videoManager;

import android.util.Log;
import android.view.SurfaceView;

import ru.meldator.vipnetconnectwrapper.core.Core;

public class VideoManager {
    private static final String TAG = "VideoManager";
    private long coreHandle;
    /** Блокировка для синхронизации установки и удаления preview */
    private final Object previewLock = new Object();

    /**
     * Экземпляр создается и выдаётся ядром
     */
    public VideoManager(Core.Accessor accessor, long coreHandle) {
        // Requires a non-null Core.Accessor, so instances are obtained from the core rather than
        // built freely.
        if (accessor == null)
            throw new IllegalArgumentException("Use Core.getVideoManager() to create instance");

        this.coreHandle = coreHandle;
    }

    public void setVideoPreviewView(SurfaceView previewView) {
        // Holding previewLock keeps the two native preview calls from running at the same time
        // through this object.
        synchronized (previewLock) {
            setVideoPreviewView(coreHandle, previewView);
        }
    }

    public void removeVideoPreviewView() {
        Log.d(TAG, "removeVideoPreviewView()");
        synchronized (previewLock) {
            removeVideoPreviewView(coreHandle);
        }
    }

    public void switchVideoDevice(VideoDevice videoDevice) {
        Log.d(TAG, "switchVideoDevice(" + videoDevice + ")");
        // The ordinal is sent, so UNKNOWN is 0, FRONT_FACING 1 and BACK_FACING 2; a null device
        // throws NullPointerException here.
        switchVideoDevice(coreHandle, videoDevice.ordinal());
    }

    public VideoDevice getVideoDevice() {
        Log.d(TAG, "getVideoDevice()");
        int index = getVideoDevice(coreHandle);
        // Maps the native index back by declaration order: 2 gives BACK_FACING, and an index
        // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return VideoDevice.values()[index];
    }

    public void startVideoDeviceCapture() {
        Log.d(TAG, "startVideoDeviceCapture()");
        startVideoDeviceCapture(coreHandle);
    }

    public void stopVideoDeviceCapture() {
        Log.d(TAG, "stopVideoDeviceCapture()");
        stopVideoDeviceCapture(coreHandle);
    }

    public void startScreenSharing() {
        Log.d(TAG, "startScreenSharing()");
        startScreenSharing(coreHandle);
    }

    public void stopScreenSharing() {
        Log.d(TAG, "stopScreenSharing()");
        stopScreenSharing(coreHandle);
    }

    public VideoSource getVideoSource() {
        Log.d(TAG, "getVideoSource()");
        int index = getVideoSource(coreHandle);
        // Same ordinal mapping as getVideoDevice: 0 is UNKNOWN, 1 VIDEO_DEVICE, 2 SCREEN.
        return VideoSource.values()[index];
    }

    private native void setVideoPreviewView(long coreHandle, SurfaceView previewView);

    private native void removeVideoPreviewView(long coreHandle);

    private native void switchVideoDevice(long coreHandle, int videoDeviceIndex);

    private native int getVideoDevice(long coreHandle);

    private native void startVideoDeviceCapture(long coreHandle);

    private native void stopVideoDeviceCapture(long coreHandle);

    private native void startScreenSharing(long coreHandle);

    private native void stopScreenSharing(long coreHandle);

    private native int getVideoSource(long coreHandle);
}
