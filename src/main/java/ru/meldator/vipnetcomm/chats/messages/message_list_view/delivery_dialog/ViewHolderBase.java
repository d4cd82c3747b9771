/*
 * Base RecyclerView holder for this list; each subclass fills its item view from one model of type
 * T in bind.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class ViewHolderBase<T> extends RecyclerView.ViewHolder {

    ViewHolderBase(View itemView) {
        super(itemView);
    }

    abstract void bind(T model);
}
