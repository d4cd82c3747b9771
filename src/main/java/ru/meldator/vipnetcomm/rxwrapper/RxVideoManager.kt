/*
 * Wraps the video manager's preview, capture-device, capture and screen-sharing calls as deferred
 * Completable or Single values. No call reaches the manager until subscription, and each
 * subscription repeats it on the subscribing thread. Subscribing twice to the same start or stop
 * value therefore calls the manager twice.
 */
package ru.meldator.vipnetcomm.rxwrapper

import android.view.SurfaceView
import io.reactivex.Completable
import io.reactivex.Single
import ru.meldator.vipnetconnectwrapper.videoManager.VideoDevice
import ru.meldator.vipnetconnectwrapper.videoManager.VideoManager
import ru.meldator.vipnetconnectwrapper.videoManager.VideoSource

class RxVideoManager(private val videoManager: VideoManager) {

    /**
     * The view is captured now, but the manager receives it only when the Completable is
     * subscribed.
     */
    fun setVideoPreview(view: SurfaceView): Completable {
        return Completable.fromRunnable {
            videoManager.setVideoPreviewView(view)
        }
    }

    fun removeVideoPreview(): Completable {
        return Completable.fromRunnable {
            videoManager.removeVideoPreviewView()
        }
    }

    /**
     * The device property is read at subscription time, so the result reflects the device in use
     * at that moment.
     */
    fun videoDevice(): Single<VideoDevice> {
        return Single.fromCallable {
            videoManager.videoDevice
        }
    }

    fun switchVideoDevice(device: VideoDevice): Completable {
        return Completable.fromRunnable {
            videoManager.switchVideoDevice(device)
        }
    }

    fun startVideoDeviceCapture(): Completable {
        return Completable.fromRunnable {
            videoManager.startVideoDeviceCapture()
        }
    }

    fun stopVideoDeviceCapture(): Completable {
        return Completable.fromRunnable {
            videoManager.stopVideoDeviceCapture()
        }
    }

    fun startScreenSharing(): Completable {
        return Completable.fromRunnable {
            videoManager.startScreenSharing()
        }
    }

    fun stopScreenSharing(): Completable {
        return Completable.fromRunnable {
            videoManager.stopScreenSharing()
        }
    }

    /**
     * The source property is read again on every subscription, so a Single obtained earlier still
     * reports the source current when subscribed.
     */
    fun getVideoSource(): Single<VideoSource> {
        return Single.fromCallable {
            videoManager.videoSource
        }
    }
}
