/*
 * Flattens DeliveryGroupEventStates into one list for the RecyclerView. For each state with
 * contacts, in enum order, it adds a header model followed by that state's contacts. The view
 * type, the stable id and the holder layout are all chosen by whether an element is a header.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetcomm.R;

class DeliveryListAdapter extends RecyclerView.Adapter<ViewHolderBase> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTACT = 1;

    /**
     * A raw list that mixes DeliveryListHeaderModel and DeliveryListContactModel; every reader
     * tells them apart with instanceof.
     */
    private List items = new ArrayList<>();

    /**
     * With 3 read and 2 delivered contacts, items becomes READ header(3), 3 contacts, DELIVERED
     * header(2), 2 contacts. When header is false, both headers also get allContactsCount 5; when
     * true, it stays 0.
     */
    void setDeliveryGroupEventStates(DeliveryGroupEventStates states, boolean header) {
        // Rebuilds from scratch; the caller must notify the adapter afterwards.
        items.clear();

        List<DeliveryListHeaderModel> headerModels = new ArrayList<>();
        int allContactCount = 0;
        for (int i = 0, statesLength = DeliveryGroupState.values().length; i < statesLength; i++) {
            DeliveryGroupState state = DeliveryGroupState.values()[i];

            List<DeliveryListContactModel> contacts = states.getContacts(state);
            if (contacts == null || contacts.isEmpty())
                continue;

            DeliveryListHeaderModel headerModel = new DeliveryListHeaderModel();
            headerModel.setState(state);
            headerModel.setContactsCount(contacts.size());
            headerModels.add(headerModel);

            items.add(headerModel);
            items.addAll(contacts);
            allContactCount += contacts.size();
        }

        if (!header) {
            for (DeliveryListHeaderModel model : headerModels) {
                model.setAllContactsCount(allContactCount);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        Object model = items.get(position);
        if (model instanceof DeliveryListHeaderModel) {
            DeliveryListHeaderModel headerModel = (DeliveryListHeaderModel) model;
            // Header ids are 0, -1, -2 and -3 by ordinal; contacts use their contact id. Ids are
            // needed because the fragment turns on stable ids.
            return -headerModel.getState().ordinal();
        } else {
            DeliveryListContactModel contactModel = (DeliveryListContactModel) model;
            return contactModel.getContact().getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object model = items.get(position);
        return model instanceof DeliveryListHeaderModel
                ? VIEW_TYPE_HEADER
                : VIEW_TYPE_CONTACT;
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == VIEW_TYPE_HEADER
                ? new ViewHolderHeader(inflater.inflate(R.layout.delivery_list_header_item, parent, false))
                : new ViewHolderContact(inflater.inflate(R.layout.delivery_list_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        Object model = items.get(position);
        // The holder type matches the model type, because getItemViewType and onCreateViewHolder
        // use the same instanceof test.
        holder.bind(model);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
