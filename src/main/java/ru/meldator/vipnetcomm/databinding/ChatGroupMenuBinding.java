/*
 * Holds typed references to the views of the chat_group_menu layout: five action containers, plus
 * text labels for four of them, with no label for the leave action. Either inflate overload builds
 * the view tree and hands its root to bind. bind looks up every child by id once and throws if any
 * is absent, so a returned instance has all fields filled. Callers then read the public fields
 * directly instead of repeating findViewById.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatGroupMenuBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind casts the passed view to LinearLayout, so
   * any other root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout actionDelete;

  @NonNull
  public final TextView actionDeleteText;

  @NonNull
  public final FrameLayout actionLeave;

  @NonNull
  public final FrameLayout actionNotifications;

  @NonNull
  public final TextView actionNotificationsText;

  @NonNull
  public final FrameLayout actionPin;

  @NonNull
  public final TextView actionPinText;

  @NonNull
  public final FrameLayout actionRead;

  @NonNull
  public final TextView actionReadText;

  /**
   * Private, so instances come only from bind, which has already confirmed that each argument was
   * found in the tree.
   */
  private ChatGroupMenuBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout actionDelete,
      @NonNull TextView actionDeleteText, @NonNull FrameLayout actionLeave,
      @NonNull FrameLayout actionNotifications, @NonNull TextView actionNotificationsText,
      @NonNull FrameLayout actionPin, @NonNull TextView actionPinText,
      @NonNull FrameLayout actionRead, @NonNull TextView actionReadText) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionDeleteText = actionDeleteText;
    this.actionLeave = actionLeave;
    this.actionNotifications = actionNotifications;
    this.actionNotificationsText = actionNotificationsText;
    this.actionPin = actionPin;
    this.actionPinText = actionPinText;
    this.actionRead = actionRead;
    this.actionReadText = actionReadText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatGroupMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout's root gets no LayoutParams from a container; use the
    // three-argument form when the view will live in a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatGroupMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its LayoutParams are generated for the root, but attaching is left
    // false here and done by hand below, so the inflater returns the layout's own root rather than
    // the parent.
    View root = inflater.inflate(R.layout.chat_group_menu, parent, false);
    // attachToParent set to true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatGroupMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id naming the first view
    // that was missing; lookups run in field order and stop at the first miss.
    missingId: {
      id = R.id.action_delete;
      FrameLayout actionDelete = rootView.findViewById(id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_delete_text;
      TextView actionDeleteText = rootView.findViewById(id);
      if (actionDeleteText == null) {
        break missingId;
      }

      id = R.id.action_leave;
      FrameLayout actionLeave = rootView.findViewById(id);
      if (actionLeave == null) {
        break missingId;
      }

      id = R.id.action_notifications;
      FrameLayout actionNotifications = rootView.findViewById(id);
      if (actionNotifications == null) {
        break missingId;
      }

      id = R.id.action_notifications_text;
      TextView actionNotificationsText = rootView.findViewById(id);
      if (actionNotificationsText == null) {
        break missingId;
      }

      id = R.id.action_pin;
      FrameLayout actionPin = rootView.findViewById(id);
      if (actionPin == null) {
        break missingId;
      }

      id = R.id.action_pin_text;
      TextView actionPinText = rootView.findViewById(id);
      if (actionPinText == null) {
        break missingId;
      }

      id = R.id.action_read;
      FrameLayout actionRead = rootView.findViewById(id);
      if (actionRead == null) {
        break missingId;
      }

      id = R.id.action_read_text;
      TextView actionReadText = rootView.findViewById(id);
      if (actionReadText == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new ChatGroupMenuBinding((LinearLayout) rootView, actionDelete, actionDeleteText,
          actionLeave, actionNotifications, actionNotificationsText, actionPin, actionPinText,
          actionRead, actionReadText);
    }
    // Turns the failing numeric id into its resource name, so a missing action_pin is reported as
    // a name ending in id/action_pin rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
