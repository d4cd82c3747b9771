/*
 * Shows and edits a group chat's profile in one of two modes picked from the intent: creating a
 * chat from a set of participant ids, with chatId left at the -1 sentinel, or managing an existing
 * chat by id. onCreate binds the views and builds a presenter for that mode; the presenter then
 * pushes state back through the show and on callbacks, and user actions go to it. Leaving or
 * deleting goes through a confirmation dialog whose answer arrives in onConfirm. Action buttons
 * are disabled while a click is being handled and are re-enabled when the dialog is shown or when
 * an error comes back.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.annimon.stream.Collectors;
import com.annimon.stream.LongStream;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorSnackbar;
import ru.meldator.vipnetcomm.chats.ChatComponent;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.chats.chat_common.ChatType;
import ru.meldator.vipnetcomm.chats.group_chat_contacts.SelectContactsActivity;
import ru.meldator.vipnetcomm.chats.media.ChatMediaActivity;
import ru.meldator.vipnetcomm.dialog.ActionConfirmDialog;
import ru.meldator.vipnetcomm.dialog.ActionConfirmDialog.ConfirmAction;
import ru.meldator.vipnetcomm.dialog.ActionConfirmDialog.ConfirmListener;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.notifications.Notification;
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.shortcuts.Shortcuts;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;
import ru.meldator.vipnetcomm.util.KeyboardHelper;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

import static ru.meldator.vipnetcomm.dialog.ActionConfirmDialog.ConfirmAction.DELETE_CHAT;
import static ru.meldator.vipnetcomm.dialog.ActionConfirmDialog.ConfirmAction.LEAVE;
import static ru.meldator.vipnetcomm.dialog.ActionConfirmDialog.ConfirmAction.LEAVE_AND_DELETE;

/**
 * Профиль группового чата
 */

public class GroupChatProfileActivity extends BaseActivity implements GroupChatProfileView, ConfirmListener {
    private static final Logger L = LoggerFactory.getLogger(GroupChatProfileActivity.class.getSimpleName());

    private static final String KEY_CHAT_ID = "chat_id";
    private static final String KEY_PARTICIPANT_IDS = "participant_ids";

    /**
     * Sentinel marking new-chat mode; it is also the default when the intent carries no chat id.
     */
    private static final long NO_CHAT_ID = -1;
    private static final int REQUEST_CODE_ADD_PARTICIPANTS = 8001;
    /**
     * Persists whether the title was edited, so a recreated screen keeps the user's text instead
     * of the subject from the presenter.
     */
    private static final String STATE_KEY_SUBJECT_EDITED = "subject_edited";

    @BindView(com.vipnet.connect.R.id.toolbar)
    Toolbar toolbar;
    @BindView(com.vipnet.connect.R.id.avatar)
    Avatar avatar;

    @BindView(R.id.btn_leave_chat)
    TextView btnLeaveChat;
    @BindView(R.id.btn_create_chat)
    View btnCreateChat;

    @BindView(R.id.participantsListView)
    RecyclerView participantsListView;

    @BindView(R.id.chat_title)
    EditText chatTitle;

    @BindString(R.string.error_create_group_chat)
    String errorCreateGroupChat;
    @BindString(R.string.error_create_group_chat_action)
    String errorCreateGroupChatAction;
    @BindString(R.string.error_leave_group_chat)
    String errorLeaveGroupChat;
    @BindString(R.string.error_leave_group_chat_action)
    String errorLeaveGroupChatAction;

    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.btn_add_members)
    TextView btnAddMembers;
    @BindView(R.id.btn_leave_and_delete_chat)
    TextView btnLeaveAndDeleteChat;
    @BindView(R.id.btn_notification)
    SwitchCompat btnNotification;
    @BindView(R.id.btn_media)
    View btnMedia;
    @BindView(R.id.media_count)
    TextView mediaCount;

    @BindView(R.id.chat_title_undo_button)
    ImageView chatTitleUndoButton;

    private long chatId;
    /**
     * Last subject reported by the presenter. It is the baseline for edit detection, undo and the
     * back-press save, and starts as empty text so comparisons never see null.
     */
    private String currentSubject = "";

    private boolean isSubjectEdited;

    private GroupChatProfilePresenter presenter;
    private ParticipantsAdapter adapter;

    /**
     * Set by showChatClosed; it chooses between the DELETE_CHAT and LEAVE_AND_DELETE dialogs.
     */
    private boolean isClosed;

    public static void startForNewChat(Context context, long[] participantIds) {
        context.startActivity(new Intent(context, GroupChatProfileActivity.class)
                .putExtra(KEY_PARTICIPANT_IDS, participantIds)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }

    public static void startForChat(Context context, long chatId) {
        context.startActivity(new Intent(context, GroupChatProfileActivity.class)
                .putExtra(KEY_CHAT_ID, chatId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.debug("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_profile);

        ButterKnife.bind(this);
        ChatComponent chatComponent = ((ChatComponent.Holder) getApplication()).getChatComponent();
        chatComponent.inject(this);
        initToolbar(toolbar);

        participantsListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ParticipantsAdapter();
        participantsListView.setAdapter(adapter);

        // Without a chat id extra, the screen runs in creation mode; a missing participant array
        // becomes an empty set.
        chatId = getIntent().getLongExtra(KEY_CHAT_ID, NO_CHAT_ID);

        if (chatId == NO_CHAT_ID) {
            long[] participantsIds = getIntent().getLongArrayExtra(KEY_PARTICIPANT_IDS);
            if (participantsIds == null) {
                participantsIds = new long[0];
            }
            presenter = GroupChatProfileCorePresenter.Companion.createForNewChat(this, this,
                    LongStream.of(participantsIds).boxed().collect(Collectors.toSet()));
        } else {
            presenter = GroupChatProfileCorePresenter.Companion.createForChat(this, this, chatId);
        }

        avatar.loadForIcon("", R.drawable.ic_group_chat_avatar, chatId);

        //noinspection ConstantConditions
        getSupportActionBar().setTitle(chatId == NO_CHAT_ID
                ? R.string.title_chat_profile_creating : R.string.title_chat_profile_settings);

        // This first listener only changes the label and saves nothing. Until
        // showNotificationsEnabled installs the saving listener, the switch state is only read
        // when createChat is called.
        btnNotification.setOnCheckedChangeListener((__, isChecked) -> {
            btnNotification.setText(isChecked ? R.string.label_notification_on : R.string.label_notification_off);
        });

        // Restored here, before onResume lets the presenter call showChatSubject, so that call
        // does not replace text the user had edited.
        if (savedInstanceState != null) {
            isSubjectEdited = savedInstanceState.getBoolean(STATE_KEY_SUBJECT_EDITED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        KeyboardHelper.hideSoftKeyboard(this, chatTitle);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_KEY_SUBJECT_EDITED, isSubjectEdited);
    }

    @Override
    public void onBackPressed() {
        // Only an existing chat saves on back. The trimmed title is saved only if it is non-empty
        // and differs from currentSubject; for example, " Team " against "Team" trims to "Team"
        // and is not saved, and clearing the field keeps the old subject.
        if (chatId != NO_CHAT_ID) {
            String newSubject = chatTitle.getText().toString().trim();
            if (!TextUtils.isEmpty(newSubject) && !currentSubject.equals(newSubject)) {
                presenter.saveChatSubject(newSubject);
            }
        }
        super.onBackPressed();
    }

    @OnClick(R.id.btn_add_members)
    void onAddMembersButtonClicked() {
        SelectContactsActivity.start(this, chatId, REQUEST_CODE_ADD_PARTICIPANTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The selected ids come back under "selected_ids"; a null array adds nobody, and any other
        // request or a result other than OK goes to the base class.
        if (requestCode == REQUEST_CODE_ADD_PARTICIPANTS && resultCode == Activity.RESULT_OK) {
            long[] selectedIds = data.getLongArrayExtra("selected_ids");
            if (selectedIds != null) {
                presenter.addParticipants(LongStream.of(selectedIds).boxed().collect(Collectors.toSet()));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showChatClosed(boolean closed) {
        this.isClosed = closed;
        // In creation mode only the create button is offered; otherwise a closed chat offers just
        // delete, and an open one offers notifications, add members, leave, and leave-and-delete.
        if (chatId == NO_CHAT_ID) {
            btnNotification.setVisibility(View.GONE);
            btnAddMembers.setVisibility(View.GONE);
            btnCreateChat.setVisibility(View.VISIBLE);
            btnLeaveChat.setVisibility(View.GONE);
            btnLeaveAndDeleteChat.setVisibility(View.GONE);
        } else {
            if (isClosed) {
                btnNotification.setVisibility(View.GONE);
                btnAddMembers.setVisibility(View.GONE);
                btnCreateChat.setVisibility(View.GONE);
                btnLeaveChat.setVisibility(View.GONE);
                btnLeaveAndDeleteChat.setText(R.string.delete_chat);
                btnLeaveAndDeleteChat.setVisibility(View.VISIBLE);
            } else {
                btnNotification.setVisibility(View.VISIBLE);
                btnAddMembers.setVisibility(View.VISIBLE);
                btnCreateChat.setVisibility(View.GONE);
                btnLeaveChat.setVisibility(View.VISIBLE);
                btnLeaveAndDeleteChat.setVisibility(View.VISIBLE);
            }
        }

        // This runs after both branches, so the switch is shown whenever closed is false,
        // including in creation mode, where its checked state is what createChat receives.
        btnNotification.setVisibility(isClosed ? View.GONE : View.VISIBLE);
        chatTitle.setEnabled(!isClosed);
    }

    @Override
    public void showChatSubject(String subject) {
        // currentSubject must be set before setText: the text change fires onTextChanged, which
        // then finds the field equal to the subject and clears isSubjectEdited.
        currentSubject = subject;
        if (!isSubjectEdited) {
            chatTitle.setText(subject);
            chatTitle.clearFocus();
        }
    }

    @Override
    public void showChatParticipants(List<ContactInfo> participants, long ownerId) {
        // In creation mode the adapter gets null instead of a click handler. Otherwise tapping the
        // owner's id opens the personal profile and any other id opens that user's profile.
        adapter.setItems(participants, ownerId, chatId == NO_CHAT_ID ? null : id -> {
                if (id == ownerId) {
                    PersonalProfileActivity.intent(this).start();
                } else {
                    UserProfileActivity.intent(this).id(id).start();
                }
            }
        );
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMediaCount(int count) {
        // The media button is made visible here, once the presenter reports a count.
        btnMedia.setVisibility(View.VISIBLE);
        mediaCount.setText(String.valueOf(count));
    }

    @Override
    public void showNotificationsEnabled(boolean isEnabled) {
        // The listener is detached first so the programmatic setChecked does not echo back into
        // saveNotificationEnabled; after that, user toggles are saved.
        btnNotification.setOnCheckedChangeListener(null);
        btnNotification.setChecked(isEnabled);
        btnNotification.setText(isEnabled ? R.string.label_notification_on : R.string.label_notification_off);
        btnNotification.setOnCheckedChangeListener(notificationEnabledChanger);
    }

    @Override
    public void onChatCreated(long chatId) {
        // MainActivity is stacked under the new chat with CLEAR_TOP, so going back from the chat
        // returns to the main screen rather than to this profile.
        startActivities(new Intent[]{
                new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                ChatActivity.Companion.intent(this, chatId, ChatType.GROUP, -1, -1) });
    }

    @Override
    public void onChatCreationError(Throwable error) {
        // Re-enables create, which stays disabled from the click until creation succeeds or fails.
        // The retry action reads the title and switch when tapped and skips the empty-title check.
        btnCreateChat.setEnabled(true);
        error.printStackTrace();
        ErrorSnackbar snackbar = ErrorSnackbar.make(coordinatorLayout, errorCreateGroupChat, error.toString());
        snackbar.setAction(errorCreateGroupChatAction, v -> {
                    String subject = chatTitle.getText().toString().trim();
                    presenter.createChat(subject, btnNotification.isChecked());
                });
        snackbar.show();
    }

    /**
     * Показать диалоговое сообщение для подтверждения выхода из чата
     */
    public void showLeaveChatConfirmationDialog() {
        // The button is re-enabled as soon as the dialog is shown; the leave request itself starts
        // only from onConfirm.
        ActionConfirmDialog.show(getSupportFragmentManager(), LEAVE, currentSubject);
        btnLeaveChat.setEnabled(true);
    }

    @Override
    public void onChatLeaved() {
        finish();
    }

    @Override
    public void onChatLeavingError(Throwable error) {
        btnLeaveChat.setEnabled(true);
        ErrorSnackbar snackbar = ErrorSnackbar.make(coordinatorLayout, errorLeaveGroupChat, error.toString());
        // Retry calls leaveChat directly, without asking for confirmation again.
        snackbar.setAction(errorLeaveGroupChatAction, v -> presenter.leaveChat());
        snackbar.show();
    }

    /**
     * Показать диалоговое сообщение для подтверждения удаления чата
     */
    public void showDeleteChatConfirmationDialog() {
        ConfirmAction dialogType = isClosed ? DELETE_CHAT : LEAVE_AND_DELETE;
        ActionConfirmDialog.show(getSupportFragmentManager(), dialogType, currentSubject);
        btnLeaveAndDeleteChat.setEnabled(true);
    }

    @Override
    public void onChatDeleted() {
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onChatDeletingError(Throwable error) {
        // A failed delete is only logged, and the screen closes anyway.
        L.error(error.toString(), error);
        finish();
    }

    @Override
    public void onConfirm(ConfirmAction confirmAction) {
        switch (confirmAction) {
            case LEAVE:
                presenter.leaveChat();
                break;
            case DELETE_CHAT:
            case LEAVE_AND_DELETE:
                // Both delete variants hide the chat's notification and remove its shortcuts
                // before asking the presenter to delete; leaving alone does neither.
                Notification.chat(chatId).hide(this);
                Shortcuts.INSTANCE.removeAndDisableForChats(this, Collections.singletonList(chatId));
                presenter.deleteChat();
                break;
        }
    }

    @OnClick(R.id.btn_media)
    void onMediaClicked() {
        ChatMediaActivity.Companion.start(this, chatId, true);
    }

    @OnClick(R.id.btn_leave_chat)
    void onLeaveChatClicked() {
        // The disabled state guards against a second tap before the dialog appears.
        if (!btnLeaveChat.isEnabled()) {
            return;
        }
        btnLeaveChat.setEnabled(false);
        showLeaveChatConfirmationDialog();
    }

    @OnClick(R.id.btn_leave_and_delete_chat)
    void onLeaveAndDeleteClicked() {
        if (!btnLeaveAndDeleteChat.isEnabled()) {
            return;
        }
        btnLeaveAndDeleteChat.setEnabled(false);
        showDeleteChatConfirmationDialog();
    }

    @OnClick(R.id.btn_create_chat)
    void onCreateChatClicked() {
        if (!btnCreateChat.isEnabled()) {
            return;
        }
        // Disabled before validation; an empty trimmed title shows an error and re-enables it at
        // once, otherwise it stays disabled until the presenter reports back.
        btnCreateChat.setEnabled(false);
        String subject = chatTitle.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            chatTitle.setError(getString(R.string.err_enter_chat_name));
            btnCreateChat.setEnabled(true);
        } else {
            presenter.createChat(subject, btnNotification.isChecked());
        }
    }

    @OnClick(R.id.chat_title_undo_button)
    void onUndoButtonClicked() {
        // Setting the text fires onTextChanged, which clears isSubjectEdited and hides this
        // button; the cursor is then moved to the end.
        chatTitle.setText(currentSubject);
        chatTitle.setSelection(chatTitle.getText().length());
    }

    @OnTextChanged(R.id.chat_title)
    public void onTextChanged(Editable text) {
        // The raw text is compared without trimming, so a trailing space shows the undo button
        // even though the back-press save would trim it and skip saving.
        isSubjectEdited = !text.toString().equals(currentSubject);
        chatTitleUndoButton.setVisibility(isSubjectEdited ? View.VISIBLE : View.GONE);
    }

    /**
     * Created as a field initializer, so it exists before onCreate and can be reinstalled by each
     * showNotificationsEnabled call.
     */
    private CompoundButton.OnCheckedChangeListener notificationEnabledChanger = (__, isChecked) -> {
        btnNotification.setText(isChecked ? R.string.label_notification_on : R.string.label_notification_off);
        presenter.saveNotificationEnabled(isChecked);
    };
}
