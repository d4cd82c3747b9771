/*
 * Exercises voice messages in a P2P chat. The first test plays a tone at the microphone and drops
 * a press released at once. It then records a held press until release and checks that exactly one
 * voice_*.ogg file reaches the peer and plays in the mini player. The second has the peer send the
 * same ogg file twice and checks that playback moves from the first to the second by itself. The
 * third swaps RxJava's computation scheduler for a test clock to reach the ten-minute recording
 * limit. A MediaPlayer shadow gives every source a 3000 ms length.
 */
package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlayer;
import ru.meldator.vipnetcomm.audio_message.record.AudioRecorderTest;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import standin.HostApp;
import standin.core.Network;

/** C11: a voice message held on the mic button is recorded, sent on release (not when shorter than half a second) and played in the mini player; the next one in the chat plays when one ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VoiceMessageTest extends HostChat {

    @Test
    public void heldMicRecordsSendsAndPlaysAVoiceMessage() throws Exception {
        startApp();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorderTest.toneAtTheMicrophone();
        // Every media source reports a 3000 ms duration, so the recorded file and playback have a
        // length the UI can show and an end the player reaches.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        long chat = BORIS.p2pChat();
        ChatActivity screen = openChat(chat);
        View mic = screen.findViewById(R.id.audioMessageBtn);
        until(mic::isShown);
        mic.performLongClick(); // released before half a second: dropped
        // An ACTION_UP with zero times, dispatched straight after the long click, counts as
        // releasing the button.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        mic.performLongClick();
        until(() -> screen.findViewById(R.id.audioRecordInfoLayout).getVisibility() == View.VISIBLE);
        // Looper time moves two seconds so that delayed main-thread work of the recording passes
        // the half-second minimum. The real sleep below is still needed, because samples arrive in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500); // the microphone gives its sound in real time
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        until(() -> BORIS.received(chat).stream().anyMatch(name -> name.startsWith("voice_") && name.endsWith(".ogg")));
        // Exactly one file proves the short press earlier sent nothing.
        assertEquals(1, BORIS.received(chat).size());
        // Clears the tone source so it does not leak into other tests.
        ShadowAudioRecord.clearSource();

        View list = screen.findViewById(R.id.messagesView);
        until(() -> list.findViewById(R.id.playButton) != null && list.findViewById(R.id.playButton).isShown());
        String length = ((TextView) list.findViewById(R.id.info)).getText().toString(); // read from the recorded file
        // The length must look like mm:ss and be above zero, e.g. 00:03 for the 3000 ms the shadow
        // reports.
        assertTrue(length, length.matches("\\d\\d:\\d\\d") && !length.equals("00:00"));
        JobsApp.tap((View) list.findViewById(R.id.playButton).getParent());
        View player = screen.findViewById(R.id.player_container);
        TextView from = player.findViewById(R.id.fromName);
        // Playing one's own message makes the mini player name the sender with the self alias
        // string.
        until(() -> from.isShown() && app.getString(R.string.self_user_name_alias).contentEquals(from.getText()));
    }

    @Test
    public void theNextVoiceMessageOfTheChatPlaysWhenOneEnds() throws Exception {
        startApp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        long chat = BORIS.p2pChat();
        File ogg = new File(app.getCacheDir(), "voice_boris.ogg");
        // 4096 zero bytes are enough, since the shadow takes the duration from the provider set
        // above rather than from the file.
        Files.write(ogg.toPath(), new byte[4096]);
        long first = BORIS.sendFile(chat, ogg, "", true);
        long second = BORIS.sendFile(chat, ogg, "", true);
        Network.finishTransfers();
        RecyclerView list = openChat(chat).findViewById(R.id.list);
        // Taps only once the first message's play button is fully opaque; the test treats that as
        // its playable state.
        until(() -> list.findViewHolderForItemId(first) != null && list.findViewHolderForItemId(first).itemView.findViewById(R.id.playButton).getAlpha() == 1f);
        JobsApp.tap((View) list.findViewHolderForItemId(first).itemView.findViewById(R.id.playButton).getParent());
        until(() -> AudioMessagePlayer.INSTANCE.getPlayerInfo() != null && AudioMessagePlayer.INSTANCE.getPlayerInfo().getPlayingId() == first);
        // The playing id moves from first to second without another tap, which is the automatic
        // advance under test.
        until(() -> AudioMessagePlayer.INSTANCE.getPlayerInfo() != null && AudioMessagePlayer.INSTANCE.getPlayerInfo().getPlayingId() == second);
    }

    @Test
    public void aRecordingEndsAsADraftTenMinutesAfterItReallyStarts() throws Exception {
        startApp();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        long chat = BORIS.p2pChat();
        ChatActivity screen = openChat(chat);
        View mic = screen.findViewById(R.id.audioMessageBtn);
        until(mic::isShown);
        // With the TestScheduler as computation scheduler, Rx timers move only when the test
        // advances the clock. The finally block resets the handler so later tests get the real
        // scheduler.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            mic.performLongClick();
            until(() -> screen.findViewById(R.id.audioRecordInfoLayout).getVisibility() == View.VISIBLE);
            // Both clocks move together, the looper for main-thread delays and the test scheduler
            // for Rx timers. At 599 s, one second short of ten minutes, no draft may show yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(599));
            clock.advanceTimeBy(599, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, screen.findViewById(R.id.audioDraftLayout).getVisibility());
            // The last second reaches 600 s. The recording must then end as a draft rather than
            // being sent, so the peer has received nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            until(() -> screen.findViewById(R.id.audioDraftLayout).getVisibility() == View.VISIBLE);
            assertEquals(0, BORIS.received(chat).size());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
