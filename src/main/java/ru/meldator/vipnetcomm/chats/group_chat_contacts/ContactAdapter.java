/*
 * RecyclerView adapter that shows a mixed list of contact rows and section headers for the contact
 * picker. Each item's ViewType ordinal doubles as the RecyclerView view type, and
 * onCreateViewHolder maps it back to a layout and holder class. Clicks on selectable contacts
 * report the contact id to the listener. The list is replaced with setItems, after which the
 * caller must notify the adapter.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

class ContactAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Starts empty so getItemCount is 0 before the first setItems.
     */
    private List<ListItem> items = Collections.emptyList();

    private ContactClickListener contactClickListener;

    ContactAdapter(ContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType().ordinal();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Reverses getItemViewType: the int is an ordinal of ViewType, and its layoutId gives the
        // row layout.
        ViewType viewTypeEnum = ViewType.values()[viewType];
        View view = LayoutInflater.from(context).inflate(viewTypeEnum.layoutId, parent, false);
        switch (viewTypeEnum) {
            case CONTACT:
                return new ContactViewHolder(view);
            case HEADER:
                return new HeaderViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ListItem item = items.get(position);
        holder.bind(item);
        // The listener is set or cleared on every bind because holders are recycled between rows;
        // a header, or a contact whose selection can't change, gets no click handling.
        if (item.getViewType() == ViewType.CONTACT && ((ContactItem) item).getCanChangeSelection())
            holder.itemView.setOnClickListener(v -> contactClickListener.onContactClicked(((ContactItem) item).getId()));
        else holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps the reference without notifying, so the caller must trigger the refresh.
     */
    void setItems(List<ListItem> items) {
        this.items = items;
    }

    interface ContactClickListener {

        void onContactClicked(long id);
    }

}
