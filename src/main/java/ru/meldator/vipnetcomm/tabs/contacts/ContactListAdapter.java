/*
 * Supplies ContactItem rows to a RecyclerView. setContacts swaps in a whole new list and triggers
 * a full refresh. Each bind hands the shared action listener to the holder, and stable ids come
 * from the contact ids.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ru.meldator.vipnetcomm.R;

class ContactListAdapter extends RecyclerView.Adapter<ContactItemVH> {

    /**
     * Starts empty so that counts and lookups work before the first setContacts.
     */
    private List<ContactItem> items = Collections.emptyList();
    private ContactActionListener contactActionListener;

    ContactListAdapter(ContactActionListener contactActionListener) {
        // Contact ids serve as stable ids, which must be unique within one list.
        setHasStableIds(true);
        this.contactActionListener = contactActionListener;
    }

    void setContacts(@NonNull List<ContactItem> contacts) {
        // The list is held by reference; notifyDataSetChanged also fires any registered observer's
        // onChanged, such as the fragment's placeholder toggle.
        this.items = contacts;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @NonNull
    @Override
    public ContactItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_contacts_item, parent, false);
        return new ContactItemVH(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactItemVH holder, int position) {
        holder.bind(items.get(position), contactActionListener);
        // Every row except the last shows a divider; with 3 items, positions 0 and 1 do.
        holder.setDivider(getItemCount() - 1 != position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The decoration uses this to compare neighbouring rows.
     */
    ContactItem getContactOnPosition(int adapterPosition) {
        return items.get(adapterPosition);
    }
}
