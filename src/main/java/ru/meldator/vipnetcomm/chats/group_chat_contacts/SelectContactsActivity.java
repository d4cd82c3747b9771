/*
 * Lets the user pick contacts either for a new group chat or to add to an existing one, chosen by
 * a chat id extra where -1 means new. A SelectContactsCorePresenter owns the selection and search
 * state and calls back into showContacts, showParticipants and showUnsupportedContactsCount. The
 * activity turns contacts into a headed list for ContactAdapter and shows the selected
 * participants as a grid in a bottom sheet, with taps in both lists going to the same presenter
 * handler. Search text, newly chosen ids and scroll state survive recreation through the saved
 * Bundle. The next button either opens the group profile screen or returns the ids as the activity
 * result.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.LongStream;
import com.annimon.stream.Stream;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.chats.ChatComponent;
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItem;
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItemAdapter;
import ru.meldator.vipnetcomm.chats.group_chat_profile.GroupChatProfileActivity;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;

public class SelectContactsActivity extends BaseActivity implements SelectContactsView {

    /**
     * Result extra holding the chosen ids as a long array; it is set only when adding to an
     * existing chat.
     */
    public static final String RESULT_KEY_SELECTED_IDS = "selected_ids";

    private static String KEY_CHAT_ID = "chat_id";
    /**
     * Sentinel chat id for creating a new chat; the presenter receives null in its place.
     */
    private static long NO_CHAT_ID = -1;

    private static final String STATE_KEY_SEARCH_TEXT = "searchText";
    private static final String STATE_KEY_SELECTED_IDS = "selected_ids";
    private static final String STATE_KEY_LIST_LAYOUT = "list_layout";

    @Inject
    ChatManager chatManager;

    @Inject
    ContactManager contactManager;

    @BindString(R.string.list_header_all)
    String allHeader;

    @BindString(R.string.list_header_recent)
    String recentHeader;

    @BindString(R.string.participantsFormatter)
    String participantsCountFormat;

    @BindString(R.string.new_participants_formatter)
    String newParticipantsCountFormat;

    @BindString(R.string.search_contact_hint)
    String searchHint;

    @BindString(R.string.contacts_dont_have_group_chat)
    String unsupportedCountFormat;

    @BindColor(R.color.c_secondary)
    int secondaryColor;

    @BindView(com.vipnet.connect.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.contactsListView)
    RecyclerView recyclerView;

    @BindView(R.id.empty_placeholder)
    View emptyPlaceholder;

    @BindView(R.id.root_layout)
    LinearLayout rootLayout;

    @BindView(R.id.chat_members_header)
    TextView participantsHeader;

    @BindView(R.id.chat_members_bottom_sheet)
    View bottomSheet;

    @BindView(R.id.chat_members_list)
    RecyclerView participantsList;

    @BindView(R.id.next_fab)
    View nextFab;

    @BindView(R.id.unsupported_count)
    TextView unsupportedCount;

    private SelectContactsPresenter presenter;
    private ContactAdapter adapter;
    private SelectionItemAdapter<Long> participantAdapter;
    private String searchText;

    /**
     * Saved layout state of the contact list. It is applied to the first contact list delivered
     * after recreation and then dropped.
     */
    private Parcelable listLayout = null;

    private long chatId;
    private BottomSheetBehavior behavior;

    /**
     * Opens the screen in new-chat mode with request code 0.
     */
    public static void startForNew(Activity activity) {
        start(activity, NO_CHAT_ID, 0);
    }

    public static void start(Activity activity, long chatId, int requestCode) {
        Intent intent = new Intent(activity, SelectContactsActivity.class);
        intent.putExtra(KEY_CHAT_ID, chatId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        // Views and resources must be bound before the toolbar and lists below are used.
        ButterKnife.bind(this);

        ((ChatComponent.Holder)getApplication()).getChatComponent().inject(this);

        initToolbar(toolbar);

        // If the extra is missing, the value falls back to NO_CHAT_ID, which means new-chat mode.
        chatId = getIntent().getLongExtra(KEY_CHAT_ID, NO_CHAT_ID);

        if(chatId == NO_CHAT_ID) {
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleHasSubTitleText);
            getSupportActionBar().setTitle(R.string.title_chat_creating);
            getSupportActionBar().setSubtitle(R.string.subtitle_select_contacts);
        } else {
            getSupportActionBar().setTitle(R.string.title_add_contacts);
        }

        final long[] selectedIds;
        // On recreation the search text, previously chosen ids and scroll state come from the
        // Bundle; on first launch the search starts empty and no ids are preselected.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(STATE_KEY_SEARCH_TEXT);
            selectedIds = savedInstanceState.getLongArray(STATE_KEY_SELECTED_IDS);
            listLayout = savedInstanceState.getParcelable(STATE_KEY_LIST_LAYOUT);
        } else {
            searchText = "";
            selectedIds = null;
        }

        // The presenter gets this activity in both leading arguments, a null chat id in new-chat
        // mode, and the restored ids as a set, so duplicates collapse.
        presenter = new SelectContactsCorePresenter(
                this,
                this,
                chatId == NO_CHAT_ID ? null : chatId,
                selectedIds == null ? Collections.emptySet() : LongStream.of(selectedIds).boxed().collect(Collectors.toSet()),
                searchText);

        // Hidden until showParticipants counts at least one new participant.
        nextFab.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Contact clicks go straight to the presenter, which decides the new selection.
        adapter = new ContactAdapter(presenter::onContactClicked);
        recyclerView.setAdapter(adapter);
        behavior = BottomSheetBehavior.from(bottomSheet);
        iniBottomSheet();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setQueryHint(searchHint);

        // Each time the expanded SearchView is laid out, its width is set to MATCH_PARENT so it
        // fills the toolbar.
        searchView.addOnLayoutChangeListener((v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            final ViewGroup.LayoutParams params = v1.getLayoutParams();
            if (params != null && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Kept in a field so onSaveInstanceState can store it.
                searchText = newText;
                presenter.setSearchText(searchText);
                return true;
            }
        });

        // Restores a saved search. The text is copied to a local first, because expanding the view
        // and calling setQuery can reach the listener above and reassign searchText.
        if (!TextUtils.isEmpty(searchText)) {
            String query = searchText;
            searchView.onActionViewExpanded();
            searchMenuItem.expandActionView();
            searchView.setQuery(query, true);
        }

        return true;
    }

    @Override
    public void showContacts(List<ContactItem> contacts) {
        // The placeholder check uses the list before headers are added; an empty list shows the
        // placeholder and gets no headers.
        emptyPlaceholder.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setItems(addHeaders(contacts));
        // setItems only swaps the list, so a full refresh is needed.
        adapter.notifyDataSetChanged();
        if (listLayout != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listLayout);
            listLayout = null;
        }
    }

    @Override
    public void showUnsupportedContactsCount(int count) {

        // A count of zero or less hides the label.
        if(count > 0) {
            unsupportedCount.setVisibility(View.VISIBLE);
            unsupportedCount.setText(String.format(unsupportedCountFormat, count));
        } else {
            unsupportedCount.setVisibility(View.GONE);
        }

    }

    @Override
    public void showParticipants(List<SelectionItem<Long>> participants) {
        // Only participants whose removal is available are counted as new.
        int newParticipantsCount = (int) Stream.of(participants).filter(SelectionItem::getRemoveAvailable).count();

        // In new-chat mode one is added, so the count is at least 1 and the next button is always
        // shown. For example, two removable items give 3.
        if(chatId == NO_CHAT_ID) {
            newParticipantsCount += 1;
        }

        Spannable spannable = getParticipantsCountSpannable(participants.size(), newParticipantsCount);

        participantsHeader.setText(spannable);
        participantAdapter.setSelectionItems(participants);

        if (newParticipantsCount >= 1) {
            // The button starts out GONE. After it is first shown it is hidden by scaling to 0
            // instead, so it stays VISIBLE but can't be seen.
            if (nextFab.getVisibility() == View.GONE) {
                nextFab.setVisibility(View.VISIBLE);
            }
            nextFab.animate().scaleY(1f).scaleX(1f).setDuration(300).start();
        } else {
            nextFab.animate().scaleY(0f).scaleX(0f).setDuration(300).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before the framework's onPause runs.
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY_SEARCH_TEXT, searchText);
        // Only the ids picked on this screen are saved, and they are stored as a long array
        // because a Bundle can't hold a Set<Long>.
        outState.putLongArray(STATE_KEY_SELECTED_IDS, Stream.of(presenter.getNewSelectedIds()).mapToLong(o -> o).toArray());
        // The scroll state is stored so showContacts can apply it again after recreation.
        outState.putParcelable(STATE_KEY_LIST_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.next_fab)
    void onNextButtonClicked() {
        long[] selectedIdsArray = Stream.of(presenter.getNewSelectedIds()).mapToLong(o -> o).toArray();

        // For a new chat, the ids go to the group profile screen and this activity stays open. For
        // an existing chat, the ids are returned under RESULT_KEY_SELECTED_IDS and the activity
        // closes with the open transition.
        if(chatId == NO_CHAT_ID) {
            GroupChatProfileActivity.startForNewChat(this, selectedIdsArray);
        } else {
            Intent chatIntent = new Intent();
            chatIntent.putExtra(RESULT_KEY_SELECTED_IDS, selectedIdsArray);
            setResult(RESULT_OK, chatIntent);
            finish();
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }
    }

    /**
     * Finds the first recent and the first non-recent contact and inserts a header before each,
     * but only when both kinds are present. For [R, R, A], posRecent is 0 and posAll is 2, so the
     * list becomes [Recent, R, R, All, A]; the +1 makes room for the Recent header already
     * inserted ahead of it. A list with only one kind gets no headers.
     */
    private List<ListItem> addHeaders(List<ContactItem> source) {
        int posRecent = -1;
        int posAll = -1;

        for (int i = 0; i < source.size(); i++) {
            ContactItem c = source.get(i);
            if (posRecent == -1 && c.isRecent()) {
                posRecent = i;
            }
            if (posAll == -1 && !c.isRecent()) {
                posAll = i;
            }
        }

        // The items go into a new list, so the presenter's list is not modified.
        List<ListItem> result = new ArrayList<>(source);

        if (posRecent != -1 && posAll != -1) {
            result.add(posRecent, new HeaderModel(recentHeader));
            result.add(posAll + 1, new HeaderModel(allHeader));
        }

        return result;
    }

    private void iniBottomSheet() {
        participantAdapter = new SelectionItemAdapter<>(presenter::onContactClicked);
        participantsList.setAdapter(participantAdapter);
        int spanCount = getResources().getInteger(R.integer.bottom_view_selection_span_count);
        participantsList.setLayoutManager(new GridLayoutManager(this, spanCount));
        // Posted so it runs after layout, when the header height is known. The peek height shows
        // just the header, and the root gets the same extra bottom padding so the last contacts
        // aren't covered by the collapsed sheet.
        bottomSheet.post(() -> {
            behavior.setPeekHeight(participantsHeader.getHeight());
            rootLayout.setPadding(
                    rootLayout.getPaddingLeft(),
                    rootLayout.getPaddingTop(),
                    rootLayout.getPaddingRight(),
                    rootLayout.getPaddingBottom() + participantsHeader.getHeight());
        });

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // With no participants, the sheet is forced back to collapsed whenever it leaves
                // that state.
                if (newState != BottomSheetBehavior.STATE_COLLAPSED
                        && participantAdapter.getItemCount() == 0) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Builds the header text: in new-chat mode only the total, otherwise the total, four spaces
     * and the new count. The trailing characters, as many as newItemsCount has digits, are
     * coloured with secondaryColor; for example, a new count of 12 colours the last two
     * characters.
     */
    private Spannable getParticipantsCountSpannable(int allItemsCount, int newItemsCount) {
        String text = chatId == NO_CHAT_ID ? String.format(participantsCountFormat, allItemsCount) :
                String.format(participantsCountFormat, allItemsCount) +
                "    " +
                String.format(newParticipantsCountFormat, newItemsCount);

        Spannable newParticipantsCount = new SpannableString(text);

        int newCountLength = String.valueOf(newItemsCount).length();
        int newCountStart = newParticipantsCount.length() - newCountLength;

        newParticipantsCount.setSpan(
                new ForegroundColorSpan(secondaryColor),
                newCountStart,
                newCountLength + newCountStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return newParticipantsCount;
    }
}
