/*
 * Binds the bubble chat layout, whose root is a ConstraintLayout, to typed fields for the message
 * field, the message list, the send button and a lock container. inflate loads the layout and
 * hands the root to bind. bind looks up the four views in order and either returns a binding whose
 * fields never change or throws, naming the first missing id.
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
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListView;

public final class ActivityBubbleChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditMessageField editField;

  @NonNull
  public final FrameLayout lockContainer;

  @NonNull
  public final MessageListView messagesView;

  @NonNull
  public final ImageButton sendBtn;

  /**
   * Reachable only from bind, so the four view fields are non-null whenever a binding exists.
   */
  private ActivityBubbleChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditMessageField editField, @NonNull FrameLayout lockContainer,
      @NonNull MessageListView messagesView, @NonNull ImageButton sendBtn) {
    this.rootView = rootView;
    this.editField = editField;
    this.lockContainer = lockContainer;
    this.messagesView = messagesView;
    this.sendBtn = sendBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root given to the constructor.
    return rootView;
  }

  @NonNull
  public static ActivityBubbleChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so no addView call happens and the
    // null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBubbleChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true a non-null parent is required, since addView is called on it
    // after inflation rather than by the inflater.
    View root = inflater.inflate(R.layout.activity_bubble_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBubbleChatBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Custom view types such as EditMessageField are assigned from the generic findViewById; a
      // view with this id but a different class fails with ClassCastException at this assignment.
      id = R.id.edit_field;
      EditMessageField editField = rootView.findViewById(id);
      if (editField == null) {
        break missingId;
      }

      id = R.id.lock_container;
      FrameLayout lockContainer = rootView.findViewById(id);
      if (lockContainer == null) {
        break missingId;
      }

      id = R.id.messages_view;
      MessageListView messagesView = rootView.findViewById(id);
      if (messagesView == null) {
        break missingId;
      }

      id = R.id.send_btn;
      ImageButton sendBtn = rootView.findViewById(id);
      if (sendBtn == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four lookups succeed.
      return new ActivityBubbleChatBinding((ConstraintLayout) rootView, editField, lockContainer,
          messagesView, sendBtn);
    }
    // The id left from the failed lookup is resolved to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
