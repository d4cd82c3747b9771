/*
 * Wires GroupChatYouChangedSubjectViewHolder to its layout. The constructor finds the required
 * msg_text TextView and reads the you_subject_changed string. unbind drops the view reference once
 * and throws on a repeated call.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatYouChangedSubjectViewHolder_ViewBinding implements Unbinder {
  private GroupChatYouChangedSubjectViewHolder target;

  @UiThread
  public GroupChatYouChangedSubjectViewHolder_ViewBinding(GroupChatYouChangedSubjectViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    // The string is resolved once here, so the holder keeps the prefix as it was at construction.
    target.youChangedSubject = source.getContext().getResources().getString(R.string.you_subject_changed);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatYouChangedSubjectViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
