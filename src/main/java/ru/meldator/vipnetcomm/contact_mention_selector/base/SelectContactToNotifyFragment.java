/*
 * Shows the chat participants who can be mentioned and passes a tapped contact's id and name up to
 * a parent fragment or activity that implements the listener. A presenter built in onCreate
 * supplies the list and follows the fragment's lifecycle: resume and pause turn list delivery on
 * and off, and destroy ends the data streams. A name filter can be set at any time; one set before
 * onCreate is stored and applied once the presenter exists.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import ru.meldator.vipnetcomm.contact_mention_selector.databinding.SelectContactToNotifyFragmentBinding;

public class SelectContactToNotifyFragment extends Fragment implements SelectContactView {
    private static final String ARG_KEY_CHAT_ID = "chat_id";

    private String savedNameFilter = "";

    // Forwards the selection to the nearest parent fragment, or else the activity, that implements the listener
    private SelectContactToNotifyListener selectContactListener =
        (id, name) -> {
            SelectContactToNotifyListener parent = null;
            Fragment currentFragment = this;
            while ((currentFragment = currentFragment.getParentFragment()) != null) {
                if (currentFragment instanceof SelectContactToNotifyListener) {
                    parent = (SelectContactToNotifyListener) currentFragment;
                    break;
                }
            }
            if (parent == null) {
                FragmentActivity activity = getActivity();
                if (getActivity() instanceof SelectContactToNotifyListener) {
                    parent = (SelectContactToNotifyListener) activity;
                }
            }
            // If no listener is found up the chain, the selection is dropped.
            if (parent != null) {
                parent.onContactToNotifySelected(id, name);
            }
        };
    private SelectContactPresenter presenter;
    private SelectContactToNotifyFragmentBinding binding;
    private ContactItemsAdapter adapter;
    private long chatId;

    public SelectContactToNotifyFragment() {
        // The fragment is retained across configuration changes, so onCreate and onDestroy run
        // only once. The presenter and its subscriptions survive that way while the views are
        // rebuilt.
        setRetainInstance(true);
    }

    public static SelectContactToNotifyFragment create(long chatId) {
        SelectContactToNotifyFragment fragment = new SelectContactToNotifyFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_KEY_CHAT_ID, chatId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Falls back to -1 when the argument is missing.
        chatId = args.getLong(ARG_KEY_CHAT_ID, -1);

        presenter = new SelectContactCorePresenter(getContext(), this, chatId);
        // Applies a filter that was set before onCreate, when there was no presenter to pass it
        // to.
        presenter.setNameFilter(savedNameFilter);
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        binding = SelectContactToNotifyFragmentBinding.inflate(inflater, container, false);
        // Each new view gets a new adapter. The retained presenter refills it on the next resume
        // from the replayed list.
        adapter = new ContactItemsAdapter(selectContactListener);
        binding.contactList.setAdapter(adapter);
        binding.contactList.setLayoutManager(new LinearLayoutManager(getContext()));
        return binding.contactList;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    public void setNameFilter(String nameFilter) {
        // Kept so it can be replayed into the presenter that onCreate builds.
        this.savedNameFilter = nameFilter;
        if (presenter != null) {
            presenter.setNameFilter(nameFilter);
        }
    }

    @Override
    public void setContacts(List<ContactItem> contacts) {
        // The presenter calls this on the main thread with a list that is already filtered and
        // sorted.
        adapter.submitItems(contacts);
    }
}
