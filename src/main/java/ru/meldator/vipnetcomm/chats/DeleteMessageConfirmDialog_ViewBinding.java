/*
 * Connects the checkbox field of DeleteMessageConfirmDialog to its view in the inflated layout and
 * clears it again on unbind.
 */
package ru.meldator.vipnetcomm.chats;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class DeleteMessageConfirmDialog_ViewBinding implements Unbinder {
    private DeleteMessageConfirmDialog target;

    public DeleteMessageConfirmDialog_ViewBinding(DeleteMessageConfirmDialog target, View source) {
        this.target = target;

        target.forAllUsers = Utils.findRequiredViewAsType(source, R.id.for_all_users_checkbox, "field 'forAllUsers'", CheckBox.class);
    }

    @Override
    public void unbind() {
        DeleteMessageConfirmDialog target = this.target;
        // A second unbind finds target already null and throws rather than silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.forAllUsers = null;
    }
}
