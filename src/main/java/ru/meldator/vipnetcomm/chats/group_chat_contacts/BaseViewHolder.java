/*
 * Base holder for contact list rows; bind fills the row from one ListItem of type T.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class BaseViewHolder<T extends ListItem> extends RecyclerView.ViewHolder {

    BaseViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(T model);

}
