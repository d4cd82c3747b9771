/*
 * Gives typed, final references to the eight child views of the conference call info layout, so
 * callers do not look them up again. Both inflate overloads and a direct bind call end in bind.
 * bind looks up each child by id under the given root and builds the instance only when all eight
 * are found; otherwise it throws. Because the constructor is private, every instance comes from
 * bind, so every public field is non-null and belongs to the same view tree as getRoot.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.call.call_screen.view.CallSateView;

public final class FragmentCallInfoConferenceBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the supplied root to ConstraintLayout, so binding a
   * view of another type fails with ClassCastException, not with the missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CallSateView callState;

  @NonNull
  public final ImageButton info;

  @NonNull
  public final TextView participantCount;

  @NonNull
  public final ImageButton participants;

  @NonNull
  public final ImageView specialStateIcon;

  @NonNull
  public final TextView specialStateText;

  /**
   * A ConstraintLayout Group is a helper that applies visibility and elevation changes to the
   * views it references. Which views those are is decided by the layout, not here.
   */
  @NonNull
  public final Group specialStateViews;

  /**
   * A Guideline draws nothing and only positions other views, yet bind still requires it, so a
   * layout without this id fails to bind.
   */
  @NonNull
  public final Guideline topGuideline;

  /**
   * Private, so the only way to get an instance is through bind, which passes only views it has
   * null-checked.
   */
  private FragmentCallInfoConferenceBinding(@NonNull ConstraintLayout rootView,
      @NonNull CallSateView callState, @NonNull ImageButton info,
      @NonNull TextView participantCount, @NonNull ImageButton participants,
      @NonNull ImageView specialStateIcon, @NonNull TextView specialStateText,
      @NonNull Group specialStateViews, @NonNull Guideline topGuideline) {
    this.rootView = rootView;
    this.callState = callState;
    this.info = info;
    this.participantCount = participantCount;
    this.participants = participants;
    this.specialStateIcon = specialStateIcon;
    this.specialStateText = specialStateText;
    this.specialStateViews = specialStateViews;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallInfoConferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no LayoutParams from a container and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallInfoConferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build LayoutParams for the root from it, but
    // attaching is always refused here and done by hand below. When attachToParent is true, parent
    // must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_call_info_conference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallInfoConferenceBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss. For example, if both info and
      // participants are absent, the break happens at info, and only info is named in the error.
      id = R.id.call_state;
      CallSateView callState = rootView.findViewById(id);
      if (callState == null) {
        break missingId;
      }

      id = R.id.info;
      ImageButton info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.participant_count;
      TextView participantCount = rootView.findViewById(id);
      if (participantCount == null) {
        break missingId;
      }

      id = R.id.participants;
      ImageButton participants = rootView.findViewById(id);
      if (participants == null) {
        break missingId;
      }

      id = R.id.special_state_icon;
      ImageView specialStateIcon = rootView.findViewById(id);
      if (specialStateIcon == null) {
        break missingId;
      }

      id = R.id.special_state_text;
      TextView specialStateText = rootView.findViewById(id);
      if (specialStateText == null) {
        break missingId;
      }

      id = R.id.special_state_views;
      Group specialStateViews = rootView.findViewById(id);
      if (specialStateViews == null) {
        break missingId;
      }

      id = R.id.top_guideline;
      Guideline topGuideline = rootView.findViewById(id);
      if (topGuideline == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded.
      return new FragmentCallInfoConferenceBinding((ConstraintLayout) rootView, callState, info,
          participantCount, participants, specialStateIcon, specialStateText, specialStateViews,
          topGuideline);
    }
    // After a break, id still holds the constant assigned just before the failed lookup.
    // getResourceName turns it into the package:type/entry form, for example ending in
    // id/call_state.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
