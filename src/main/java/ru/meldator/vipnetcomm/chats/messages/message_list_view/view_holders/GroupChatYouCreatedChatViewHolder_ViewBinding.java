/*
 * Wires GroupChatYouCreatedChatViewHolder to its layout. The constructor requires an msg_text
 * TextView and loads the you_chat_created string. unbind clears the view field and may be called
 * only once.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatYouCreatedChatViewHolder_ViewBinding implements Unbinder {
  private GroupChatYouCreatedChatViewHolder target;

  @UiThread
  public GroupChatYouCreatedChatViewHolder_ViewBinding(GroupChatYouCreatedChatViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    target.youCreatedChat = source.getContext().getResources().getString(R.string.you_chat_created);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatYouCreatedChatViewHolder target = this.target;
    // Guards against repeated unbind: the first call nulls target, so any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
