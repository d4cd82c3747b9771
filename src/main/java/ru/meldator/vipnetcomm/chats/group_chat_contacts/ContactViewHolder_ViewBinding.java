/*
 * Fills ContactViewHolder's annotated fields from a row view. Each view is looked up by id and
 * cast, failing with a message naming the field when it is missing or has the wrong type. The
 * highlight colour is read through the view's context. unbind clears the view references and drops
 * the target, so the holder no longer points at the views; a second unbind throws
 * IllegalStateException.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class ContactViewHolder_ViewBinding implements Unbinder {
    private ContactViewHolder target;

    @UiThread
    public ContactViewHolder_ViewBinding(ContactViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
        target.checkbox = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
        // Resolved once at bind time; unbind leaves this int as it is.
        target.highlightItemColor = ContextCompat.getColor(source.getContext(), ru.meldator.vipnetcomm.R.color.c_search_highlight);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.avatar = null;
        target.checkbox = null;
    }
}
