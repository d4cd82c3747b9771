/*
 * Fills the holder's view and string fields from a source view, and clears the view reference on
 * unbind. The constructor looks up R.id.msg_text and fails if it is absent or is not a TextView.
 * It reads both strings from the source context's resources.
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

public class GroupChatUserLeftChatViewHolder_ViewBinding implements Unbinder {
  private GroupChatUserLeftChatViewHolder target;

  @UiThread
  public GroupChatUserLeftChatViewHolder_ViewBinding(GroupChatUserLeftChatViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.leftChat = res.getString(R.string.leaved_chat);
    target.unknownContact = res.getString(R.string.unknown_contact);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatUserLeftChatViewHolder target = this.target;
    // unbind works only once: the first call nulls target, and any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view reference is cleared; the two string fields keep their values.
    target.textView = null;
  }
}
