/*
 * Connects GroupChatYouAddedParticipantViewHolder to its layout. The constructor finds the
 * required msg_text TextView, failing if it is absent or of another type, and loads the
 * unknown-contact string. unbind clears the view reference.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatYouAddedParticipantViewHolder_ViewBinding implements Unbinder {
  private GroupChatYouAddedParticipantViewHolder target;

  @UiThread
  public GroupChatYouAddedParticipantViewHolder_ViewBinding(GroupChatYouAddedParticipantViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name only labels the error raised when the view is missing or mistyped.
    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    target.unknownContact = source.getContext().getResources().getString(R.string.unknown_contact);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatYouAddedParticipantViewHolder target = this.target;
    // A second unbind call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
