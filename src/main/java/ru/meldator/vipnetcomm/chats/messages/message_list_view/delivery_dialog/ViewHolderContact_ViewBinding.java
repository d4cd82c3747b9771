/*
 * Binds a ViewHolderContact to its layout. It looks up the avatar and name views by id, failing if
 * either is missing or of another type, and reads the highlight colour from the context's
 * resources. unbind may run once. It clears the view fields and releases the target.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class ViewHolderContact_ViewBinding implements Unbinder {
    private ViewHolderContact target;

    public ViewHolderContact_ViewBinding(ViewHolderContact target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);

        Context context = source.getContext();
        target.highlightItemColor = ContextCompat.getColor(context, ru.meldator.vipnetcomm.R.color.c_search_highlight);
    }

    @Override
    public void unbind() {
        ViewHolderContact target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
    }
}
