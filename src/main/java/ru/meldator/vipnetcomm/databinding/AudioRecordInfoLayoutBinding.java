/*
 * Binds the audio record info layout to a holder with a cancel button, an overlay container, a
 * message text, indicator and lock images, a lock container and a Chronometer timer. The only
 * inflate overload needs a parent, attaches the layout to it and binds against it, so the parent
 * becomes the root. bind fills nine references in declaration order. On the first null lookup, it
 * throws a NullPointerException naming that id.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;

public final class AudioRecordInfoLayoutBinding implements ViewBinding {
  /**
   * Whatever view bind received. When the holder comes from inflate, this is the caller's parent,
   * not a view declared in this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ConstraintLayout inputMessageOverlay;

  @NonNull
  public final TextView message;

  @NonNull
  public final ImageView recordIndicator;

  @NonNull
  public final ConstraintLayout recordLock;

  @NonNull
  public final ImageView recordLockImage;

  @NonNull
  public final ImageView recordLockRows;

  @NonNull
  public final ImageView rows;

  /**
   * Typed as Chronometer, while the draft layout binding types its own timer as TextView. In each
   * layout, the view at the timer id must match the type its binding expects.
   */
  @NonNull
  public final Chronometer timer;

  /**
   * Private. bind is the sole caller and passes only views it has checked for null.
   */
  private AudioRecordInfoLayoutBinding(@NonNull View rootView,
      @NonNull Button cancelButton, @NonNull ConstraintLayout inputMessageOverlay,
      @NonNull TextView message, @NonNull ImageView recordIndicator,
      @NonNull ConstraintLayout recordLock, @NonNull ImageView recordLockImage,
      @NonNull ImageView recordLockRows, @NonNull ImageView rows, @NonNull Chronometer timer) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.inputMessageOverlay = inputMessageOverlay;
    this.message = message;
    this.recordIndicator = recordIndicator;
    this.recordLock = recordLock;
    this.recordLockImage = recordLockImage;
    this.recordLockRows = recordLockRows;
    this.rows = rows;
    this.timer = timer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioRecordInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast on a null parent. The following inflate call attaches the layout's children to
    // parent and returns it.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.audio_record_info_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static AudioRecordInfoLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, when a break leaves this block, it names the
    // view that was not found.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.input_message_overlay;
      ConstraintLayout inputMessageOverlay = rootView.findViewById(id);
      if (inputMessageOverlay == null) {
        break missingId;
      }

      // message and rows are short generic ids, and findViewById returns the first match in the
      // subtree. If the parent already holds a view with the same id, that view may be found
      // instead of this layout's.
      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.record_indicator;
      ImageView recordIndicator = rootView.findViewById(id);
      if (recordIndicator == null) {
        break missingId;
      }

      id = R.id.record_lock;
      ConstraintLayout recordLock = rootView.findViewById(id);
      if (recordLock == null) {
        break missingId;
      }

      id = R.id.record_lock_image;
      ImageView recordLockImage = rootView.findViewById(id);
      if (recordLockImage == null) {
        break missingId;
      }

      id = R.id.record_lock_rows;
      ImageView recordLockRows = rootView.findViewById(id);
      if (recordLockRows == null) {
        break missingId;
      }

      id = R.id.rows;
      ImageView rows = rootView.findViewById(id);
      if (rows == null) {
        break missingId;
      }

      id = R.id.timer;
      Chronometer timer = rootView.findViewById(id);
      if (timer == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. rootView is passed uncast.
      return new AudioRecordInfoLayoutBinding(rootView, cancelButton, inputMessageOverlay, message,
          recordIndicator, recordLock, recordLockImage, recordLockRows, rows, timer);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
