/*
 * Wires GroupChatYouLeftChatViewHolder to its layout. The constructor requires an msg_text
 * TextView, throwing if it is missing or of another type, and reads the you_left_chat string.
 * unbind nulls the view field.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatYouLeftChatViewHolder_ViewBinding implements Unbinder {
  private GroupChatYouLeftChatViewHolder target;

  @UiThread
  public GroupChatYouLeftChatViewHolder_ViewBinding(GroupChatYouLeftChatViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    target.youLeftChat = source.getContext().getResources().getString(R.string.you_left_chat);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatYouLeftChatViewHolder target = this.target;
    // unbind works once; after target is cleared, a repeat call throws IllegalStateException
    // instead of touching the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
