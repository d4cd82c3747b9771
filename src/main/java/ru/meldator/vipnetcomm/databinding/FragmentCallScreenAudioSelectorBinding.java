/*
 * Binds the call screen audio selector layout to three TextView references, one per audio route
 * option shown. Callers inflate the layout or pass an existing root; both routes go through bind.
 * bind checks the three ids in order and throws with the first missing id's name, or returns a
 * binding whose fields are all non-null.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FragmentCallScreenAudioSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bluetooth;

  @NonNull
  public final TextView earspeaker;

  @NonNull
  public final TextView loudspeaker;

  /**
   * Private; bind is the single creator, so the three text views are never null.
   */
  private FragmentCallScreenAudioSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bluetooth, @NonNull TextView earspeaker, @NonNull TextView loudspeaker) {
    this.rootView = rootView;
    this.bluetooth = bluetooth;
    this.earspeaker = earspeaker;
    this.loudspeaker = loudspeaker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallScreenAudioSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallScreenAudioSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for LayoutParams, then attaches manually when asked. Parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_call_screen_audio_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallScreenAudioSelectorBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // Checked in order bluetooth, earspeaker, loudspeaker; the first miss ends the block.
      id = R.id.bluetooth;
      TextView bluetooth = rootView.findViewById(id);
      if (bluetooth == null) {
        break missingId;
      }

      id = R.id.earspeaker;
      TextView earspeaker = rootView.findViewById(id);
      if (earspeaker == null) {
        break missingId;
      }

      id = R.id.loudspeaker;
      TextView loudspeaker = rootView.findViewById(id);
      if (loudspeaker == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new FragmentCallScreenAudioSelectorBinding((ConstraintLayout) rootView, bluetooth,
          earspeaker, loudspeaker);
    }
    // id holds the constant of the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
