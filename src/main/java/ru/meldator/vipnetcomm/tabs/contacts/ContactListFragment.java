/*
 * Hosts the contacts tab. It creates a presenter in onCreate, forwards lifecycle, search and menu
 * actions to it, and shows the lists the presenter pushes back through setContacts. setupList
 * wires the adapter, a placeholder shown for an empty list, the header decoration and, if allowed,
 * swipe handling. Row actions go through an inner listener that opens a profile, starts a chat,
 * shows the contact menu, calls, or toggles the favourite flag. Subclasses may swap that listener
 * or disable swipe through the two protected hooks.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.chat_common.P2PChatCreator;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.view.swipe_items.SwipeHelperCallback;

public class ContactListFragment extends Fragment implements ContactListView, ContactMenuDialog.ContactMenuClickListener {

    @BindView(R.id.list)
    RecyclerView contactList;
    @BindView(com.vipnet.connect.R.id.placeholder)
    View placeholder;

    private ContactListAdapter adapter;
    private ContactListPresenter presenter;

    public ContactListFragment() {
        // The retained instance keeps its presenter across configuration changes, so onCreate runs
        // once while onCreateView rebuilds the views and a fresh adapter.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from here until its destroy call in onDestroy.
        this.presenter = new CoreContactListPresenter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_list, container, false);

        // Views must be bound before setupList uses contactList and placeholder.
        ButterKnife.bind(this, root);

        setupList();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onPause() {
        // The presenter pauses before the superclass, the reverse of resume, which runs after it.
        presenter.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    public void submitSearch(@Nullable String searchString) {
        presenter.submitSearch(searchString);
    }

    @Override
    public void setContacts(List<ContactItem> contacts) {
        // Requires onCreateView to have run, since the adapter is created in setupList.
        adapter.setContacts(contacts);
    }

    private void setupList() {
        adapter = new ContactListAdapter(getContactActionListener());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only full-refresh notifications reach this, and setContacts sends only that
                // kind, so the placeholder follows every new list.
                placeholder.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        contactList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration reads items through the adapter set just below, casting it to
        // ContactListAdapter.
        contactList.addItemDecoration(new ContactListDecoration(getContext()));
        contactList.setAdapter(adapter);

        if (isSwipeAvailable()) {
            SwipeHelperCallback swipeHelperCallback = new SwipeHelperCallback();
            swipeHelperCallback.attach(contactList);
        }
    }

    @Override
    public void onCallActionClicked(long contactId) {
        presenter.call(getContext(), contactId);
    }

    @Override
    public void onWriteMessageClicked(long contactId) {
        P2PChatCreator.INSTANCE.startChatAsyncForContact(getContext(), contactId);
    }

    @Override
    public void onFavoriteActionClicked(long contactId) {
        presenter.changeFavoriteProperty(contactId);
    }

    /**
     * The fully qualified return type names the interface, since the inner class below has the
     * same simple name.
     */
    protected ru.meldator.vipnetcomm.tabs.contacts.ContactActionListener getContactActionListener() {
        return new ContactActionListener();
    }

    protected boolean isSwipeAvailable() {
        return true;
    }

    /**
     * Inside this fragment the simple name ContactActionListener means this inner class, not the
     * interface it implements.
     */
    private class ContactActionListener implements ru.meldator.vipnetcomm.tabs.contacts.ContactActionListener {

        @Override
        public void onAvatarClick(long contactId) {
            UserProfileActivity.intent(getContext())
                    .id(contactId)
                    .start();
        }

        @Override
        public void onClick(long contactId) {
            P2PChatCreator.INSTANCE.startChatAsyncForContact(getContext(), contactId);
        }

        @Override
        public void onLongClick(long contactId) {
            // Shown through the child fragment manager and tagged with the dialog's class name;
            // this fragment implements ContactMenuClickListener.
            ContactMenuDialog.create(contactId).show(getChildFragmentManager(), ContactMenuDialog.class.getSimpleName());
        }

        @Override
        public void onCall(long contactId) {
            presenter.call(getContext(), contactId);
        }

        @Override
        public void onChangeFavorite(long contactId) {
            presenter.changeFavoriteProperty(contactId);
        }
    }
}
