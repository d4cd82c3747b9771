/*
 * Fills a RecyclerView with contact rows. submitItems swaps in a whole new list and redraws every
 * row. Each row is inflated from the contact_item layout and bound to its item, along with the one
 * click listener given at construction.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ru.meldator.vipnetcomm.contact_mention_selector.R;

class ContactItemsAdapter extends RecyclerView.Adapter<ContactItemVH> {
    private SelectContactToNotifyListener clickListener;
    /**
     * Starts empty, so getItemCount returns 0 until the first submit.
     */
    private List<ContactItem> items = Collections.emptyList();

    ContactItemsAdapter(SelectContactToNotifyListener clickListener) {
        this.clickListener = clickListener;
    }

    void submitItems(List<ContactItem> items) {
        // The list is kept by reference, not copied. notifyDataSetChanged rebinds every visible
        // row, since no diff is computed.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ContactItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item, parent, false);
        return new ContactItemVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactItemVH holder, int position) {
        holder.bind(items.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
