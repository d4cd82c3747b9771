/*
 * Binds the fragment's list and placeholder views from the inflated layout, failing if either id
 * is missing. unbind nulls both fields and detaches the target, so a second unbind throws
 * IllegalStateException.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class DeliveryListFragment_ViewBinding implements Unbinder {

    private DeliveryListFragment target;

    public DeliveryListFragment_ViewBinding(DeliveryListFragment target, View source) {
        this.target = target;

        target.deliveryList = Utils.findRequiredViewAsType(source, R.id.delivery_list, "field 'deliveryList'", RecyclerView.class);
        target.emptyPlaceholder = Utils.findRequiredView(source, R.id.empty_placeholder, "field 'emptyPlaceholder'");
    }

    @Override
    public void unbind() {
        DeliveryListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.deliveryList = null;
        target.emptyPlaceholder = null;
    }
}
