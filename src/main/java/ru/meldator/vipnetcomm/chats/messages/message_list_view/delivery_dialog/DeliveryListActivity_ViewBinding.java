/*
 * Binds DeliveryListActivity's fields. The toolbar is found in the given view, and
 * findRequiredViewAsType fails if it is missing; the search hint is read from resources. unbind
 * clears the toolbar and detaches the target, so a second unbind throws IllegalStateException.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

public class DeliveryListActivity_ViewBinding implements Unbinder {
    private DeliveryListActivity target;

    public DeliveryListActivity_ViewBinding(DeliveryListActivity target) {
        // Uses the window's decor view as the source, so the toolbar must already be in the
        // content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public DeliveryListActivity_ViewBinding(DeliveryListActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        Context context = source.getContext();
        Resources resources = context.getResources();
        target.searchHint = resources.getString(ru.meldator.vipnetcomm.R.string.search);
    }

    @Override
    public void unbind() {
        DeliveryListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view is nulled; the hint string is left in place.
        target.toolbar = null;
    }
}
