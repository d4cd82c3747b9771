/*
 * Binds the audio record draft layout, inflated straight into a required parent, to a holder with
 * close, play/pause and send buttons, a timer text and a WavePreview. inflate attaches the layout
 * to parent and binds against parent, so getRoot returns that parent. bind looks up the five
 * children in order and throws for the first one missing.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.WavePreview;

public final class AudioRecordDraftLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final ImageButton buttonPlayPause;

  @NonNull
  public final ImageButton buttonSend;

  @NonNull
  public final TextView timer;

  /**
   * Custom WavePreview view. The typed lookup in bind throws ClassCastException if the view at
   * wave_preview is of another class.
   */
  @NonNull
  public final WavePreview wavePreview;

  private AudioRecordDraftLayoutBinding(@NonNull View rootView,
      @NonNull ImageButton buttonClose, @NonNull ImageButton buttonPlayPause,
      @NonNull ImageButton buttonSend, @NonNull TextView timer,
      @NonNull WavePreview wavePreview) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonPlayPause = buttonPlayPause;
    this.buttonSend = buttonSend;
    this.timer = timer;
    this.wavePreview = wavePreview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioRecordDraftLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, since the layout is attached to parent and parent
    // becomes the binding's root.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.audio_record_draft_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static AudioRecordDraftLayoutBinding bind(@NonNull View rootView) {
    int id;
    // All ids here come from the R class imported from the app package. Each lookup that returns
    // null breaks to the throw with id naming that child. For example, a missing timer reports
    // timer's resource name after the three buttons were found.
    missingId: {
      id = R.id.button_close;
      ImageButton buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_play_pause;
      ImageButton buttonPlayPause = rootView.findViewById(id);
      if (buttonPlayPause == null) {
        break missingId;
      }

      id = R.id.button_send;
      ImageButton buttonSend = rootView.findViewById(id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = rootView.findViewById(id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.wave_preview;
      WavePreview wavePreview = rootView.findViewById(id);
      if (wavePreview == null) {
        break missingId;
      }

      return new AudioRecordDraftLayoutBinding(rootView, buttonClose, buttonPlayPause, buttonSend,
          timer, wavePreview);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
