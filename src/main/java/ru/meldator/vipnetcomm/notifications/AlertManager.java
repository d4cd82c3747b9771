package ru.meldator.vipnetcomm.notifications;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.os.Vibrator;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.call.service.CallService;

/**
 * Offers alerts with audio and vibration. Can apply rate limit and take in account audio context.
 */
class AlertManager {

    private static final long ALERT_TIMEOUT = 3000;
    private static final long VIBRATION_SHORT_DURATION_DURATION = 200;
    private static final int SOUND_SHORT_RES_ID = R.raw.short_sound;
    /**
     * This starts at -ALERT_TIMEOUT so the first call passes the rate check even when
     * elapsedRealtime is still below 3000.
     */
    private static volatile long lastAlertTime = -ALERT_TIMEOUT;

    /**
     * Plays alert sound with vibration if device settings allow this.
     * Calls made within ALERT_TIMEOUT after the previous alert are ignored.
     * */
    static void playShortAlert(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAlertTime < ALERT_TIMEOUT) {
            return;
        }
        // The time is stored before the call and ringer checks. A suppressed alert therefore still
        // starts a new 3-second window.
        lastAlertTime = now;

        // ignore while a call is running
        if (CallService.Companion.getShared() != null) {
            return;
        }

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audio.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }

        // Sound and vibration run off the caller's thread. In vibrate mode only the vibration
        // happens.
        AsyncTask.execute(() -> {
            if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                MediaPlayer player = MediaPlayer.create(context, SOUND_SHORT_RES_ID);
                // The player frees itself once playback completes.
                player.setOnCompletionListener(mp -> player.release());
                player.start();
            }
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATION_SHORT_DURATION_DURATION);
        });
    }
}
