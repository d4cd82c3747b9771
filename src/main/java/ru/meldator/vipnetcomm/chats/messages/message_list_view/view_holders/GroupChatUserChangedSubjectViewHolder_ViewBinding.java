/*
 * Wires the text view and the unknown-contact and subject-changed strings of the subject-changed
 * holder, and clears the view on unbind.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class GroupChatUserChangedSubjectViewHolder_ViewBinding implements Unbinder {
  private GroupChatUserChangedSubjectViewHolder target;

  public GroupChatUserChangedSubjectViewHolder_ViewBinding(GroupChatUserChangedSubjectViewHolder target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id, naming the quoted field.
    target.textView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'textView'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.unknownContact = res.getString(R.string.unknown_contact);
    // Strings are read once at binding and stay set after unbind.
    target.subjectChanged = res.getString(R.string.subject_changed);
  }

  @Override
  public void unbind() {
    GroupChatUserChangedSubjectViewHolder target = this.target;
    // Nulling target first makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
