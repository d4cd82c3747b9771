/*
 * Shows one contact row: it passes the avatar path, name and id to the avatar view's
 * loadForInitials and sets the name text. A tap on the row sends that contact's id and name to the
 * listener given in bind.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.meldator.vipnetcomm.contact_mention_selector.databinding.ContactItemBinding;

class ContactItemVH extends RecyclerView.ViewHolder {
    private ContactItemBinding binding;

    ContactItemVH(View itemView) {
        super(itemView);
        binding = ContactItemBinding.bind(itemView);
    }

    void bind(ContactItem contactItem, SelectContactToNotifyListener listener) {
        binding.avatar.loadForInitials(
                contactItem.getAvatarPath(),
                contactItem.getName(),
                contactItem.getId()
        );
        binding.name.setText(contactItem.getName());

        // The click listener is set again on every bind, so a recycled row always reports the
        // contact it now shows.
        itemView.setOnClickListener(view -> listener.onContactToNotifySelected(
                contactItem.getId(),
                contactItem.getName()
        ));
    }
}
