/*
 * Binds a ViewHolderHeader to its layout. It looks up the status icon, status text and count views
 * by id, and fails if any is missing or of another type. unbind may run once. It clears those
 * three fields, and a second call throws.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class ViewHolderHeader_ViewBinding implements Unbinder {
    private ViewHolderHeader target;

    public ViewHolderHeader_ViewBinding(ViewHolderHeader target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'icon'", ImageView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
        target.countText = Utils.findRequiredViewAsType(source, R.id.count_text, "field 'countText'", TextView.class);
    }

    @Override
    public void unbind() {
        ViewHolderHeader target = this.target;
        // The target is cleared on the first unbind, so this guard rejects repeats.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.statusText = null;
        target.countText = null;
    }
}
