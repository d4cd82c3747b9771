/*
 * Shows the chat's participants in a RecyclerView. setItems stores the list, the user's own
 * contact id and the click listener, then sorts the list so the own contact comes first. Each
 * bound row gets its contact, a flag set when the id equals the own id, and the listener.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantViewHolder> {

    /**
     * Starts empty, so the count is zero until setItems runs.
     */
    private List<ContactInfo> items = new ArrayList<>();

    private ParticipantClickListener clickListener;

    private long ownContactId;

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_chat_participants_list_item, parent, false);
        return new ParticipantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        ContactInfo contact = items.get(position);
        // The flag is true only when the row's id equals ownContactId.
        holder.bind(contact, contact.getId() == ownContactId, clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setItems(List<ContactInfo> items, long ownContactId, ParticipantClickListener clickListener) {
        // The list is kept by reference and sorted in place, so the caller's list is reordered
        // too; nothing here notifies the RecyclerView, so the caller must trigger a refresh.
        this.items = items;
        this.ownContactId = ownContactId;
        this.clickListener = clickListener;
        // Own contact goes first, the rest are ordered by display name
        Collections.sort(items, (o1, o2) -> {
            if (o1.getId() == ownContactId) {
                return -1;
            }
            if (o2.getId() == ownContactId) {
                return 1;
            }
            // Case is ignored, so for the names "bob" and "Alice", Alice is placed first.
            return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
        });
    }
}
