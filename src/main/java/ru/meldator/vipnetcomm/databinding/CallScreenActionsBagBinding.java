/*
 * Binds the bag of in-call action buttons, a ConstraintLayout root with five ImageButtons: an
 * additional action, disabling the camera, switching the camera, the microphone and the speaker.
 * It can be inflated on its own. It can also be bound to an already inflated subtree found by id,
 * as CallScreenActionsBinding does, in which case the subtree's root must be a ConstraintLayout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

/**
 * All five button references are final and set once in the private constructor, so re-inflated
 * views need a new binding.
 */
public final class CallScreenActionsBagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonAdditional;

  @NonNull
  public final ImageButton buttonCamDisable;

  @NonNull
  public final ImageButton buttonCamSwitch;

  @NonNull
  public final ImageButton buttonMic;

  @NonNull
  public final ImageButton buttonSpeaker;

  private CallScreenActionsBagBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonAdditional, @NonNull ImageButton buttonCamDisable,
      @NonNull ImageButton buttonCamSwitch, @NonNull ImageButton buttonMic,
      @NonNull ImageButton buttonSpeaker) {
    this.rootView = rootView;
    this.buttonAdditional = buttonAdditional;
    this.buttonCamDisable = buttonCamDisable;
    this.buttonCamSwitch = buttonCamSwitch;
    this.buttonMic = buttonMic;
    this.buttonSpeaker = buttonSpeaker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallScreenActionsBagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallScreenActionsBagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView afterwards keeps inflation and attachment separate,
    // while parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.call_screen_actions_bag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallScreenActionsBagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order. The first null ends the block with id still naming that
      // button, and later buttons are not searched.
      id = R.id.button_additional;
      ImageButton buttonAdditional = rootView.findViewById(id);
      if (buttonAdditional == null) {
        break missingId;
      }

      id = R.id.button_cam_disable;
      ImageButton buttonCamDisable = rootView.findViewById(id);
      if (buttonCamDisable == null) {
        break missingId;
      }

      id = R.id.button_cam_switch;
      ImageButton buttonCamSwitch = rootView.findViewById(id);
      if (buttonCamSwitch == null) {
        break missingId;
      }

      id = R.id.button_mic;
      ImageButton buttonMic = rootView.findViewById(id);
      if (buttonMic == null) {
        break missingId;
      }

      id = R.id.button_speaker;
      ImageButton buttonSpeaker = rootView.findViewById(id);
      if (buttonSpeaker == null) {
        break missingId;
      }

      // When bound from the parent binding, rootView is the actions_bag view, so this cast
      // requires that view to be a ConstraintLayout.
      return new CallScreenActionsBagBinding((ConstraintLayout) rootView, buttonAdditional,
          buttonCamDisable, buttonCamSwitch, buttonMic, buttonSpeaker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
