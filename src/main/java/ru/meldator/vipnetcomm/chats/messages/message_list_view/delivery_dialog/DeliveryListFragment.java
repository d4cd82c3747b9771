/*
 * Shows the delivery list for one chat event. The ids come from the arguments. A RecyclerView with
 * a stable-id DeliveryListAdapter is built, and a DeliveryListPresenter is wired to this view; the
 * presenter supplies data through showDeliveryList. Search text from the host is sent to the
 * presenter, and the presenter is released in onDestroyView.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;

public class DeliveryListFragment extends DialogFragment implements DeliveryListView {
    private static final String CHAT_ID = "CHAT_ID";
    private static final String EVENT_ID = "EVENT_ID";

    @BindView(R.id.delivery_list) RecyclerView deliveryList;
    @BindView(R.id.empty_placeholder) View emptyPlaceholder;

    private DeliveryListAdapter adapter;
    private DeliveryListPresenter presenter;
    private long chatId;
    private long eventId;

    /**
     * The ids travel in the arguments bundle, so a recreated fragment reads the same values.
     */
    public static DeliveryListFragment getInstance(long chatId, long eventId) {
        DeliveryListFragment fragment = new DeliveryListFragment();

        Bundle args = new Bundle();
        args.putLong(CHAT_ID, chatId);
        args.putLong(EVENT_ID, eventId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        chatId = args.getLong(CHAT_ID, -1);
        eventId = args.getLong(EVENT_ID, -1);

        View view = inflater.inflate(R.layout.msg_status_dialog, container, false);
        ButterKnife.bind(this, view);

        adapter = new DeliveryListAdapter();
        // Must be set before the adapter is attached; it relies on getItemId in
        // DeliveryListAdapter.
        adapter.setHasStableIds(true);

        deliveryList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        deliveryList.setAdapter(adapter);

        // The view is attached before the presenter starts, and the presenter is created anew with
        // each view.
        presenter = new DeliveryListPresenter(chatId, eventId);
        presenter.setView(this);
        presenter.onCreateView(getContext());

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter before the view hierarchy goes away.
        presenter.onDestroyView();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // When added to a container, as DeliveryListActivity does, there is no dialog; otherwise
        // the dialog spans the full width, wraps its content and does not dim what is behind it.
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void showDeliveryList(DeliveryGroupEventStates states, boolean header) {
        Context context = getContext();
        // A detached fragment has no context, so a late presenter callback is ignored.
        if (context == null)
            return;

        adapter.setDeliveryGroupEventStates(states, header);
        adapter.notifyDataSetChanged();

        // The placeholder shows only for an empty list with header true; with header false, an
        // empty result leaves it hidden.
        emptyPlaceholder.setVisibility(adapter.getItemCount() == 0 && header
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Called by DeliveryListActivity on each query change.
     */
    void onSearchContact(String text) {
        presenter.onSearchContact(text);
    }
}
