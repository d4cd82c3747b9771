/*
 * Process-wide holder of call audio state around an Android AudioManager. init supplies the
 * manager and the connection-service flag; saveAudioEnv records the current mode once and switches
 * to communication mode, restoreAudioEnv puts it back, and both do nothing while the flag is set.
 * init must come before any method touching the manager, and destroy clears it.
 */
package ru.meldator.webrtc.media;

import android.media.AudioManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebrtcMedia {
    private static final Logger LOG = LoggerFactory.getLogger(WebrtcMedia.class.getSimpleName());
    private AudioManager audioManager;
    private volatile boolean mLoudspeakerOn = false;
    /**
     * MODE_INVALID means nothing is saved; any other value is the mode restoreAudioEnv will put
     * back.
     */
    private AtomicInteger savedAudioMode = new AtomicInteger(AudioManager.MODE_INVALID);

    private WebrtcMedia() {
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: INSTANCE is created once, lazily, when getInstance first loads this class.
         */
        private static final WebrtcMedia INSTANCE = new WebrtcMedia();
    }

    public static WebrtcMedia getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(boolean isConnectionServiceUsed, AudioManager audioManager) {
        this.audioManager = audioManager;
        this.isConnectionServiceUsed = isConnectionServiceUsed;
    }

    public void destroy() {
        this.audioManager = null;
    }

    public void setLoudspeakerEnabled(boolean enable) {
        mLoudspeakerOn = enable;
        audioManager.setSpeakerphoneOn(enable);
    }

    public boolean isLoudspeakerOn() {
        return mLoudspeakerOn;
    }


    public void saveAudioEnv() {
        // compareAndSet from MODE_INVALID lets only the first of repeated saves record the mode,
        // so a second call cannot overwrite the original with MODE_IN_COMMUNICATION; e.g. NORMAL
        // is saved and later calls skip until restore resets it.
        if (!isConnectionServiceUsed && savedAudioMode.compareAndSet(AudioManager.MODE_INVALID, audioManager.getMode())) {
            LOG.debug("saveAudioEnv({})", modeToString(savedAudioMode.get()));
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setMicrophoneMute(false);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void restoreAudioEnv() {
        // Resetting to MODE_INVALID afterwards makes a second restore do nothing and lets
        // saveAudioEnv record again.
        if (!isConnectionServiceUsed && savedAudioMode.get() != AudioManager.MODE_INVALID) {
            LOG.debug("restoreAudioEnv({})", modeToString(savedAudioMode.get()));
            audioManager.setMode(savedAudioMode.get());
            audioManager.abandonAudioFocus(null);
            savedAudioMode.set(AudioManager.MODE_INVALID);
        }
    }

    public static String modeToString(int mode) {
        switch (mode) {
            case AudioManager.MODE_CURRENT:
                return "MODE_CURRENT";
            case AudioManager.MODE_INVALID:
                return "MODE_INVALID";
            case AudioManager.MODE_IN_COMMUNICATION:
                return "MODE_IN_COMMUNICATION";
            case AudioManager.MODE_IN_CALL:
                return "MODE_IN_CALL";
            case AudioManager.MODE_NORMAL:
                return "MODE_NORMAL";
            case AudioManager.MODE_RINGTONE:
                return "MODE_RINGTONE";
        }
        return "unknown mode (" + mode + ")";
    }

    private boolean isConnectionServiceUsed = false;

}
