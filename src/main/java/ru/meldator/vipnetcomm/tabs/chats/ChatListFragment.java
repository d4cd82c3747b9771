/*
 * Shows the chat list tab: a RecyclerView fed by a ChatListCorePresenter that calls back through
 * the ChatListView methods, with a placeholder when the list is empty and a load bar until data
 * arrives. Taps and long taps on rows come in through itemActionListener. Long taps open a P2P or
 * group menu dialog as a child fragment, and those dialogs call back into this fragment through
 * their click listener interfaces. Both paths funnel into the same private helpers, which either
 * start an activity or forward to the presenter, whose lifecycle follows the fragment's resume,
 * pause and destroy.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Collections;
import java.util.List;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.chats.chat_common.ChatType;
import ru.meldator.vipnetcomm.chats.group_chat_profile.GroupChatProfileActivity;
import ru.meldator.vipnetcomm.notifications.AlertRequest;
import ru.meldator.vipnetcomm.notifications.ChatNotificationRequest;
import ru.meldator.vipnetcomm.notifications.Notification;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.shortcuts.Shortcuts;
import ru.meldator.vipnetcomm.tabs.chats.fab.CreateChatFab;
import ru.meldator.vipnetcomm.tabs.chats.list.ChatItemActionListener;
import ru.meldator.vipnetcomm.tabs.chats.list.ChatListAdapter;
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItem;
import ru.meldator.vipnetcomm.view.swipe_items.SwipeHelperCallback;

/**
 * Both menu listener interfaces are implemented here because the dialogs find their listener by
 * checking getParentFragment(), which is this fragment only while they are shown with
 * getChildFragmentManager().
 */
public class ChatListFragment extends Fragment implements ChatListView,
    ChatP2PMenuDialog.ChatP2PMenuClickListener,
    ChatGroupMenuDialog.ChatGroupMenuClickListener {
    /**
     * Visible only while the adapter holds no items; the observer set up in setupList toggles it.
     */
    @BindView(R.id.empty_recent_list_layout)
    View placeholder;
    @BindView(R.id.items_list)
    RecyclerView chatList;
    /**
     * Made visible on every resume and hidden again when setChats delivers data.
     */
    @BindView(R.id.load_bar)
    View loadBar;
    @BindView(R.id.createChatFab)
    CreateChatFab createChatFab;
    private ChatListAdapter adapter;
    private ChatListPresenter presenter;
    
    /**
     * Retaining the instance keeps presenter and adapter across configuration changes, so onCreate
     * and onDestroy run once per fragment while onCreateView rebinds views and rebuilds the
     * adapter each time.
     */
    public ChatListFragment() {
        setRetainInstance(true);
    }

    /**
     * Body taps open the chat, avatar taps open the group or contact profile, long taps open the
     * matching menu dialog, and pin and notification actions go to the presenter.
     */
    private ChatItemActionListener itemActionListener = new ChatItemActionListener() {

        @Override
        public void onGroupChatBodyClicked(long chatId) {
            openGroupChat(chatId);
        }

        @Override
        public void onGroupChatAvatarClicked(long chatId) {
            openGroupChatProfile(chatId);
        }

        @Override
        public void onP2PChatBodyClicked(long chatId, long contactId) {
            openP2PChat(chatId);
        }

        @Override
        public void onP2PChatAvatarClicked(long chatId, long contactId) {
            openContactProfile(contactId);
        }

        @Override
        public void onGroupChatBodyLongClicked(long chatId) {
            // The child fragment manager makes this fragment the dialog's parent, which is how its
            // clicks reach the listener methods below.
            ChatGroupMenuDialog.create(chatId)
                .show(getChildFragmentManager(), ChatGroupMenuDialog.class.getSimpleName());
        }

        @Override
        public void onP2PChatBodyLongClicked(long chatId, long contactId) {
            ChatP2PMenuDialog.create(chatId)
                .show(getChildFragmentManager(), ChatP2PMenuDialog.class.getSimpleName());
        }

        @Override
        public void onChatPinAction(long chatId) {
            performPinAction(chatId);
        }

        @Override
        public void onChatNotificationAction(long chatId) {
            performNotificationAction(chatId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter receives this fragment as its ChatListView.
        presenter = new ChatListCorePresenter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_event_list, container, false);
        // Binding must come before setupList and activate, both of which use the bound fields.
        ButterKnife.bind(this, view);
        setupList();
        createChatFab.activate(getChildFragmentManager());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This call is paired with enable in onPause, so the two must stay in matching lifecycle
        // callbacks.
        Notification.chat(-1L).disable();
        ChatNotificationRequest.hideLockedStatusBarNotifications(getContext());

        // The load bar stays up until the presenter delivers chats through setChats.
        loadBar.setVisibility(View.VISIBLE);
        presenter.resume();
    }

    @Override
    public void onPause() {
        // Order mirrors onResume in reverse: presenter paused first, then notifications
        // re-enabled.
        presenter.pause();
        Notification.chat(-1L).enable();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void setChats(List<ChatItem> data) {
        // An empty list still hides the load bar; the placeholder is left to the adapter observer.
        adapter.setChats(data);
        loadBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isFragmentVisible() {
        // Resumed rather than merely added, so a paused tab counts as not visible.
        return isResumed();
    }

    @Override
    public void playAlert() {
        Notification.alert(AlertRequest.AlertType.SHORT).start(getContext());
    }

    @Override
    public void setPinActionMaxCountError(int max) {
        // The OK handler is empty because AlertDialog closes itself on a button press; the limit
        // fills the message format, e.g. max 5 yields the text with 5.
        new AlertDialog.Builder(getContext())
            .setPositiveButton(R.string.dialog_ok, (d, w) -> {})
            .setMessage(getString(R.string.action_pin_error_max_format, max))
            .show();
    }

    /**
     * The two-argument callbacks come from the P2P dialog, the one-argument ones from the group
     * dialog.
     */
    @Override
    public void onCallActionClicked(long contactId, long chatId) {
        presenter.sendCall(getContext(), chatId);
    }

    @Override
    public void onWriteMessageClicked(long contactId, long chatId) {
        openP2PChat(chatId);
    }

    @Override
    public void onPinActionClicked(long contactId, long chatId) {
        performPinAction(chatId);
    }

    @Override
    public void onNotificationActionClicked(long contactId, long chatId) {
        performNotificationAction(chatId);
    }

    @Override
    public void onMarkAsReadClicked(long chatId) {
        performMarkAsRead(chatId);
    }

    @Override
    public void onLeaveClicked(long chatId) {
        presenter.leaveChat(chatId);
    }

    @Override
    public void onDeleteClicked(long chatId) {
        // The notification is hidden and the chat's shortcuts removed and disabled before the
        // presenter deletes it, so neither is left for the deleted chat.
        Notification.chat(chatId).hide(getContext());
        Shortcuts.INSTANCE.removeAndDisableForChats(getContext(), Collections.singletonList(chatId));
        presenter.deleteChat(chatId);
    }

    @Override
    public void onPinActionClicked(long chatId) {
        performPinAction(chatId);
    }

    @Override
    public void onNotificationActionClicked(long chatId) {
        performNotificationAction(chatId);
    }

    @Override
    public void onMarkAsReadClicked(long contactId, long chatId) {
        performMarkAsRead(chatId);
    }

    private void setupList() {
        adapter = new ChatListAdapter(itemActionListener);
        // Only onChanged is overridden, so the placeholder reacts to whole data-set changes, not
        // to item-range inserts or removals.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                placeholder.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        chatList.setLayoutManager(new LinearLayoutManager(getContext()));
        chatList.setAdapter(adapter);
        new SwipeHelperCallback().attach(chatList);
    }

    private void openP2PChat(long chatId) {
        ChatActivity.Companion.start(getContext(), chatId, ChatType.P2P, -1L, -1L);
    }

    private void openGroupChat(long chatId) {
        ChatActivity.Companion.start(getContext(), chatId, ChatType.GROUP, -1L, -1L);
    }

    private void openContactProfile(long contactId) {
        UserProfileActivity.intent(getContext())
            .id(contactId)
            .start();
    }

    private void openGroupChatProfile(long chatId) {
        GroupChatProfileActivity.startForChat(getContext(), chatId);
    }

    /**
     * Pin toggling from rows and from both dialogs all goes through here to the presenter.
     */
    private void performPinAction(long chatId) {
        presenter.changePinned(chatId);
    }

    private void performNotificationAction(long chatId) {
        presenter.changeNotificationsEnabled(chatId);
    }

    private void performMarkAsRead(long chatId) {
        presenter.markAsRead(chatId);
    }
}
