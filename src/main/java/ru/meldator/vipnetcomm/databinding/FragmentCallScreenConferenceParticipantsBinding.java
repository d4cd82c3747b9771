/*
 * Binds the conference participants layout, a LinearLayout root holding a count text and a
 * participant RecyclerView. inflate delegates to bind, which requires both children and throws,
 * naming the missing id, if either is absent.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FragmentCallScreenConferenceParticipantsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final RecyclerView participantList;

  /**
   * Private, so both fields are set only by bind after null checks.
   */
  private FragmentCallScreenConferenceParticipantsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView count, @NonNull RecyclerView participantList) {
    this.rootView = rootView;
    this.count = count;
    this.participantList = participantList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallScreenConferenceParticipantsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallScreenConferenceParticipantsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the root's LayoutParams here. Attaching, which needs a
    // non-null parent, is done below.
    View root = inflater.inflate(R.layout.fragment_call_screen_conference_participants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallScreenConferenceParticipantsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // count is checked before participant_list, so if both are missing, only count is reported.
      id = R.id.count;
      TextView count = rootView.findViewById(id);
      if (count == null) {
        break missingId;
      }

      id = R.id.participant_list;
      RecyclerView participantList = rootView.findViewById(id);
      if (participantList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new FragmentCallScreenConferenceParticipantsBinding((LinearLayout) rootView, count,
          participantList);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
