/*
 * Sets GroupChatDeletedViewHolder's message text view from the layout and its deleted-chat string
 * from resources, and sets the view reference back to null on unbind. The view lookup fails if the
 * msg_text id is absent or is not a TextView.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatDeletedViewHolder_ViewBinding implements Unbinder {
  private GroupChatDeletedViewHolder target;

  @UiThread
  public GroupChatDeletedViewHolder_ViewBinding(GroupChatDeletedViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.chatDeleted = res.getString(R.string.chat_deleted);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatDeletedViewHolder target = this.target;
    // Unbinding twice throws because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
