/*
 * Binds the call screen's action area: a ConstraintLayout root holding a nested action bag, an
 * answer-hangup FrameLayout, an AnswerSlider and a hangup ImageButton. bind finds the actions_bag
 * view and immediately wraps it in its own CallScreenActionsBagBinding. The five bag buttons are
 * therefore reached through the actionsBag field rather than through fields of this class.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.call.call_screen.view.AnswerSlider;

public final class CallScreenActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CallScreenActionsBagBinding actionsBag;

  @NonNull
  public final FrameLayout answerHangup;

  @NonNull
  public final AnswerSlider answerSlider;

  @NonNull
  public final ImageButton hangup;

  private CallScreenActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CallScreenActionsBagBinding actionsBag, @NonNull FrameLayout answerHangup,
      @NonNull AnswerSlider answerSlider, @NonNull ImageButton hangup) {
    this.rootView = rootView;
    this.actionsBag = actionsBag;
    this.answerHangup = answerHangup;
    this.answerSlider = answerSlider;
    this.hangup = hangup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallScreenActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallScreenActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.call_screen_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallScreenActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actions_bag;
      // Looked up as a plain View because it is only handed on to the nested binding, which does
      // its own typed lookups and cast.
      View actionsBag = rootView.findViewById(id);
      if (actionsBag == null) {
        break missingId;
      }
      // The nested bind runs before answer_hangup is checked. If a bag button is missing, it
      // throws its own NullPointerException naming that inner id and skips this method's handler
      // entirely.
      CallScreenActionsBagBinding binding_actionsBag = CallScreenActionsBagBinding.bind(actionsBag);

      id = R.id.answer_hangup;
      FrameLayout answerHangup = rootView.findViewById(id);
      if (answerHangup == null) {
        break missingId;
      }

      id = R.id.answer_slider;
      AnswerSlider answerSlider = rootView.findViewById(id);
      if (answerSlider == null) {
        break missingId;
      }

      id = R.id.hangup;
      ImageButton hangup = rootView.findViewById(id);
      if (hangup == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups succeed, so a missing child is reported
      // before a wrong root type is detected.
      return new CallScreenActionsBinding((ConstraintLayout) rootView, binding_actionsBag,
          answerHangup, answerSlider, hangup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
