/*
 * Hosts one chat screen, peer-to-peer or group, chosen by the chat id, type, target account and
 * focus event in the launch intent. onCreate reads those extras, inflates the layout and wires the
 * message list and the input field with its send, smile, attach and voice buttons. It then creates
 * a ChatCorePresenter, which the activity calls for sending, editing, searching, drafts and chat
 * actions. The ChatView overrides, such as setDraft, setSearchState and setChatFeatureAvailable,
 * update the screen when called. Menu items depend on isChatFeatureAvailable and isChatClosed,
 * which may arrive after the menu exists, so their setters update the items or invalidate the
 * menu. Voice messages go through the nested RecordListener, which records into a file from
 * createAudioMessageRecordFile and then sends it or keeps it as a draft; drafts are saved in
 * onStop and restored through setDraft.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.RectF
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.audio_message.record.AudioRecorder
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.call.requestCameraAndMicPermissions
import ru.meldator.vipnetcomm.call.requestMicPermission
import ru.meldator.vipnetcomm.chats.audio_message.AudioMessagePlayerFragment
import ru.meldator.vipnetcomm.chats.bubble_chat.BubbleChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.audio_message_record.AudioRecordButton
import ru.meldator.vipnetcomm.chats.chat_common.audio_message_record.AudioRecordDraftLayout
import ru.meldator.vipnetcomm.chats.chat_common.audio_message_record.AudioRecordInfoLayout
import ru.meldator.vipnetcomm.chats.editing.EditingView
import ru.meldator.vipnetcomm.chats.group_chat_profile.GroupChatProfileActivity
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListView
import ru.meldator.vipnetcomm.chats.messages.search.SearchState
import ru.meldator.vipnetcomm.chats.messages.smile_dialog.EmotionsDialog
import ru.meldator.vipnetcomm.chats.paste_file.PasteFileActivity
import ru.meldator.vipnetcomm.chats.select_file.SelectFileLayout
import ru.meldator.vipnetcomm.contact_mention_selector.base.SelectContactToNotifyListener
import ru.meldator.vipnetcomm.contact_mention_selector.helpers.SelectionToNotifyShowController
import ru.meldator.vipnetcomm.contact_mention_utils.getMentionContactIds
import ru.meldator.vipnetcomm.contact_mention_utils.getMentionSpanConstructInfo
import ru.meldator.vipnetcomm.databinding.ActivityChatBinding
import ru.meldator.vipnetcomm.dialog.ActionConfirmDialog
import ru.meldator.vipnetcomm.file_sender.FileSender
import ru.meldator.vipnetcomm.file_sender.SendVoiceInfo
import ru.meldator.vipnetcomm.markup_text.ConnectSpansParser
import ru.meldator.vipnetcomm.notifications.Notification
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.shortcuts.Shortcuts
import ru.meldator.vipnetcomm.ui_common.ui_interfaces.ContactNameProvider
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController
import ru.meldator.vipnetcomm.ui_common.view.findViewBy
import ru.meldator.vipnetcomm.ui_common.view.getLocalVisibleRect
import ru.meldator.vipnetcomm.util.KeyboardHelper
import ru.meldator.vipnetcomm.util.MessageSpanSetter
import ru.meldator.vipnetcomm.util.PerfLogger

class ChatActivity : PasteFileActivity(), SelectContactToNotifyListener, ChatView, ActionConfirmDialog.ConfirmListener, EmotionsDialog.FieldToPasteProvider {

    companion object {
        private val L = LoggerFactory.getLogger(ChatActivity::class.java.simpleName)
        private const val KEY_CHAT_ID = "chatId"
        private const val KEY_CHAT_TYPE = "chatType"
        private const val KEY_TARGET_ACCOUNT_ID = "targetAccountId"
        private const val KEY_FOCUS_EVENT_ID = "focusEventId"
        private const val REQUEST_CODE_CAM_AND_MIC_PERMISSION = 23511
        private const val REQUEST_CODE_MIC_PERMISSION = 23512
        private const val KEY_STATE_SEARCH = "state_search"

        /**
         * Builds the launch intent. The chat type travels as its ordinal and onCreate decodes it
         * with ChatType.values(), so reordering that enum changes what intents already built mean.
         * SINGLE_TOP reuses an instance already on top instead of stacking another one, and
         * NEW_TASK lets a non-activity context start it.
         */
        fun intent(context: Context, chatId: Long, chatType: ChatType, targetAccountId: Long = -1, focusEventId: Long = -1) =
            Intent(context, ChatActivity::class.java).apply {
                putExtra(KEY_CHAT_ID, chatId)
                putExtra(KEY_CHAT_TYPE, chatType.ordinal)
                putExtra(KEY_TARGET_ACCOUNT_ID, targetAccountId)
                putExtra(KEY_FOCUS_EVENT_ID, focusEventId)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        /**
         * Starts the activity with an intent built from the same arguments.
         */
        fun start(context: Context, chatId: Long, chatType: ChatType, targetAccountId: Long = -1, focusEventId: Long = -1) {
            context.startActivity(intent(context, chatId, chatType, targetAccountId, focusEventId))
        }
    }

    /**
     * Stays -1 until onCreate reads the extra; all reads go through currentChatId.
     */
    private var mChatId: Long = -1L
    private lateinit var chatType: ChatType
    /**
     * At -1 any account may open the chat; any other value makes onCreate close the screen unless
     * it equals the own account id.
     */
    private var targetAccountId: Long = -1
    /**
     * Defaults to -1 when the extra is absent, and is handed to messagesView.init.
     */
    private var focusEventId: Long = -1

    /**
     * This ChatView accessor reads currentChatId, as every other use of the chat id does.
     */
    override fun getChatId(): Long = currentChatId

    // The views of activity_chat, found once setContentView has run.
    private val binding by lazy { ActivityChatBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) }
    /**
     * Each of these getters goes through the lazy binding, so none may be read before
     * setContentView runs in onCreate.
     */
    private val toolbarView get() = binding.toolbarView
    private val toolbarContent get() = binding.toolbarContent
    private val messagesView get() = binding.messagesView
    private val editMessageView get() = binding.editMessageView
    private val sendBtn get() = binding.sendBtn
    private val smileBtn get() = binding.smileBtn
    private val attachBtn get() = binding.attachBtn
    private val audioMessageBtn get() = binding.audioMessageBtn
    private val audioRecordInfoLayout get() = binding.audioRecordInfoLayout
    private val audioDraftLayout get() = binding.audioDraftLayout
    private val citationView get() = binding.citationView
    private val editingView get() = binding.editingView
    private val selectFileView get() = binding.selectFileView
    private val messageLayout get() = binding.messageLayout
    private val messageLayoutVoiceOverlay get() = binding.messageLayoutVoiceOverlay
    private val noSearchMatch get() = binding.noSearchMatch
    private val messageSearchView get() = binding.messageSearchView.root
    private val search_field get() = binding.messageSearchView.searchField
    private val search_clear get() = binding.messageSearchView.searchClear
    private val search_counter get() = binding.messageSearchView.searchCounter

    /**
     * Null until onCreate creates it, so every call uses ?. and does nothing before that point.
     */
    private var presenter: ChatPresenter? = null
    /**
     * The debounced search-text pipeline, started in onPostCreate and disposed in onDestroy.
     */
    private var searchSubscription: Disposable? = null
    private var prevSearchMenuItem: MenuItem? = null
    private var nextSearchMenuItem: MenuItem? = null
    /**
     * Holds the matches of the last search. It is replaced only through setSearchState, which also
     * refreshes the counter and arrows, and it is saved across recreation while search is open.
     */
    private var currentSearchState: SearchState = SearchState.EMPTY

    /**
     * Shows or hides the voice record button. The keys "send_button", "editing" and
     * "file_transfer" each set one condition on it.
     */
    internal lateinit var audioMessageVisibility: VisibilityController

    /**
     * Search mode is tracked only by the search bar's visibility, so showSearchField and
     * stopSearching are what switch it on and off.
     */
    private val isSearchingActive get() = messageSearchView.visibility == View.VISIBLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        // Missing extras fall back to -1, and a missing chat type falls back to ordinal 0.
        mChatId = intent.getLongExtra(KEY_CHAT_ID, -1)
        chatType = ChatType.values()[intent.getIntExtra(KEY_CHAT_TYPE, 0)]
        targetAccountId = intent.getLongExtra(KEY_TARGET_ACCOUNT_ID, -1)
        focusEventId = intent.getLongExtra(KEY_FOCUS_EVENT_ID, -1)
        L.debug("chat id: $currentChatId, chat type: $chatType, target account id: $targetAccountId, focus event id: $focusEventId")
        // Waits synchronously for the own account id before any view is built.
        val accountId = RxCore.getInstance(this).rxContactManager.ownId().blockingGet()
        L.debug("own account id: $accountId")
        // The chat was opened for a specific account that is not this one, or the own id is
        // unknown, so the screen closes before its layout is set.
        if (targetAccountId != -1L && (accountId == null || targetAccountId != accountId)) {
            finish()
            return
        }

        // PerfLogger times the inflation; the binding is usable only after this call.
        PerfLogger.start(L, "setContentView")
            .use { setContentView(R.layout.activity_chat) }
        initToolbar(toolbarView)
        // The player fragment is added only on first creation. After recreation the fragment
        // manager restores it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(com.vipnet.connect.R.id.player_container, AudioMessagePlayerFragment())
                .commit()
        }

        // see onRetainCustomNonConfigurationInstance
        var state = lastCustomNonConfigurationInstance as? MessageListView.State
        // Falls back to a list state that BubbleChatActivity left behind, used only when its
        // chatId is this chat.
        if (state == null) {
            state = BubbleChatActivity.messagesStateBeforeOpenFull
                ?.get()
                ?.takeIf { it.chatId == currentChatId }
        }

        messagesView.init(currentChatId, chatType == ChatType.GROUP, focusEventId, state)
        messagesView.enableSwipeToCite()
        editMessageView.setChatId(currentChatId)
        editMessageView.setCtrlEnterAction(Runnable { handleSendClick() })
        // A shown send button is opaque at full scale; hiding it shrinks it to zero while fading
        // it out.
        sendButtonVisibility = VisibilityController(
            sendBtn,
            { it.alpha(1f).scaleX(1f).scaleY(1f) },
            { it.alpha(0f).scaleX(0f).scaleY(0f) }
        )
        // This controller watches the text and drives sendButtonVisibility. Calling
        // afterTextChanged once applies it to the text already in the field before the user types
        // anything.
        sendButtonVisibilityOnInputController = SendButtonVisibilityController(sendButtonVisibility)
        editMessageView.addTextChangedListener(sendButtonVisibilityOnInputController)
        sendButtonVisibilityOnInputController.afterTextChanged(editMessageView.text)

        // input is blocked while a voice message is being recorded or its draft is shown
        editMessageView.filters += InputFilter { source, start, end, dest, dstart, dend ->
            if (!audioRecordListener.started && audioDraftLayout.visibility != View.VISIBLE) {
                // Returning null accepts the input as typed.
                null
            } else {
                // Returning the replaced slice of dest puts back what was there. Typing, pasting
                // and deleting therefore leave the text unchanged while a recording or a voice
                // draft is active.
                dest.subSequence(dstart, dend)
            }
        }

        val fm = supportFragmentManager
        // Resolves the display names shown in mention spans through ContactCache.
        val contactNameProvider = ContactNameProvider { contactId ->
            ContactCache.getInstance(this).getDisplayName(contactId)
        }
        // Ties mention selection to this chat and the input field; onContactToNotifySelected
        // passes each pick on to it.
        selectionToNotifyShowController = SelectionToNotifyShowController(
            R.id.contactToNotifyContainer,
            fm,
            getMentionSpanConstructInfo(contactNameProvider, MessageSpanSetter.getLinkColor(this))
        ).also {
            it.connect(currentChatId, editMessageView)
        }


        // Takes the same path as the ctrl-enter action set above.
        sendBtn.setOnClickListener {
            handleSendClick()
        }

        smileBtn.setOnClickListener {
            EmotionsDialog().show(supportFragmentManager, null)
        }

        // Uses the same shrink-and-fade animation as the send button.
        audioMessageVisibility = VisibilityController(
            view = audioMessageBtn,
            visibleAnimate = { it.alpha(1f).scaleX(1f).scaleY(1f) },
            invisibleAnimate = { it.alpha(0f).scaleX(0f).scaleY(0f) }
        )
        editMessageView.addTextChangedListener(ChatActivityOnCreateTextWatcher(this))

        // Keeps the two buttons apart: while the send button is shown, the "send_button" condition
        // hides the record button, and that condition is released when the send button hides.
        sendButtonVisibility.addListener(object : VisibilityController.Listener {
            override fun onVisibilityChange(visible: Boolean) {
                audioMessageVisibility["send_button"] = !visible
            }
        })

        // Disabled for blank text such as "   ", which matches the blank check in handleSendClick.
        editMessageView.addTextChangedListener(afterTextChanged = { text ->
            sendBtn.isEnabled = !text.isNullOrBlank()
        })

        toolbarContent.init(currentChatId, chatType)

        // The presenter is created only after all views are wired.
        presenter = ChatCorePresenter(this, currentChatId, this)

        // The audio service is required here, and a null result fails at this point.
        val audioManager = ContextCompat.getSystemService(this, AudioManager::class.java)!!
        // Builds the recorder callbacks. requestRecordPermission asks for RECORD_AUDIO under its
        // own request code.
        audioRecordListener = RecordListener(
            chatId = currentChatId,
            am = audioManager,
            recordingFileProvider = ::createAudioMessageRecordFile,
            recordButton = audioMessageBtn,
            recordLayout = audioRecordInfoLayout,
            audioDraftLayout = audioDraftLayout,
            sendAudioMessage = ::sendAudioMessage,
            requestRecordPermission = {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 5686)
            }
        )

        // While the record button is dragged, its translation factor is copied to the info
        // layout's overlayFactor.
        audioMessageBtn.translationOnParentFactorListener = { factor ->
            audioRecordInfoLayout.overlayFactor = factor
        }
        // Every state change of the record button reaches the listener.
        audioMessageBtn.addStateListener(audioRecordListener)

        // Removes this window's exit shared-element transition; the callback below still maps and
        // snapshots the elements.
        this.window?.sharedElementExitTransition = null
        setExitSharedElementCallback(object : SharedElementCallback() {
            // Replaces what the framework matched with the visible view in the message list whose
            // tag equals the transition name. Names without such a view are dropped, so they are
            // not animated.
            override fun onMapSharedElements(names: MutableList<String>,
                                             sharedElements: MutableMap<String, View>) {
                for (name in names) {
                    sharedElements.remove(name)
                    val possibleImage = messagesView.findViewWithTag<View?>(name)
                        ?.takeIf { it.visibility == View.VISIBLE }
                    if (possibleImage != null) {
                        sharedElements.put(name, possibleImage)
                    }
                }
            }

            // Clips the view to its visible part. It stores the normal snapshot under
            // "snapshot_base" and the clip rectangle under "snapshot_visible_rect", so a message
            // partly scrolled off screen transitions as it was seen.
            override fun onCaptureSharedElementSnapshot(view: View, matrix: Matrix, bounds: RectF): Parcelable {
                val visibleRect = view.getLocalVisibleRect()
                view.clipBounds = visibleRect
                return Bundle().apply {
                    putParcelable(
                        "snapshot_base",
                        super.onCaptureSharedElementSnapshot(view, matrix, bounds)
                    )
                    putParcelable("snapshot_visible_rect", visibleRect)
                }
            }

            // Removes the clip set in onCaptureSharedElementSnapshot once the transition ends, so
            // the views draw in full again.
            override fun onSharedElementEnd(sharedElementNames: MutableList<String>?, sharedElements: MutableList<View>?, sharedElementSnapshots: MutableList<View>?) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots)
                sharedElements?.forEach {
                    it.clipBounds = null
                }
            }

            // Each rejected element slides right by its own width while fading out.
            override fun onRejectSharedElements(rejectedSharedElements: MutableList<View>) {
                rejectedSharedElements.forEach { view ->
                    view.animate()
                        .translationX(view.width.toFloat())
                        .alpha(0f)
                        .start()
                }
            }
        })
    }

    /**
     * Kept so that search mode can switch the menu groups outside onCreateOptionsMenu.
     */
    private var menu: Menu? = null
    private var callMenuItem: MenuItem? = null
    private var videoCallMenuItem: MenuItem? = null
    /**
     * Stays null until setChatFeatureAvailable runs, and the call items stay hidden while it is
     * null.
     */
    private var isChatFeatureAvailable: Boolean? = null
    /**
     * Stays null until groupChatConfigureMenu runs. While it is null the leave item is hidden and
     * the combined item reads as leave and delete.
     */
    private var isChatClosed: Boolean? = null
    private var leaveMenuItem: MenuItem? = null
    private var leaveAndDeleteMenuItem: MenuItem? = null
    private lateinit var selectionToNotifyShowController: SelectionToNotifyShowController

    /**
     * Runs again after every invalidateOptionsMenu, so item visibility is recomputed each time
     * from the stored flags. P2P menus get the call items and group menus get the leave actions.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        when (chatType) {
            ChatType.P2P -> menuInflater.inflate(R.menu.p2p_chat_menu, menu)
                .apply {
                    callMenuItem = menu
                        .findItem(R.id.call)
                        .apply {
                            isVisible = isChatFeatureAvailable ?: false
                        }
                    videoCallMenuItem = menu
                        .findItem(R.id.video_call)
                        .apply {
                            isVisible = isChatFeatureAvailable ?: false
                        }
                }
            ChatType.GROUP -> menuInflater.inflate(R.menu.group_chat_menu, menu)
                .apply {
                    leaveMenuItem = menu.findItem(R.id.leave_chat)
                    leaveAndDeleteMenuItem = menu.findItem(R.id.leave_and_delete_chat)
                    // True only when isChatClosed is known to be false, that is, for an open group
                    // chat.
                    leaveMenuItem?.isVisible = isChatClosed != null && isChatClosed?.not() == true
                    // A closed chat cannot be left, so this item becomes plain deletion.
                    leaveAndDeleteMenuItem?.setTitle(if (isChatClosed == true) {
                        R.string.delete_chat
                    } else {
                        R.string.leave_and_delete_chat
                    })
                }
        }
        // The arrows are looked up in whichever menu was inflated. They may be null, which the ?.
        // calls in setSearchState tolerate.
        prevSearchMenuItem = menu.findItem(R.id.btn_previous)
        nextSearchMenuItem = menu.findItem(R.id.btn_next)
        // Keeps search mode when the menu is rebuilt, for example after groupChatConfigureMenu.
        if (isSearchingActive) {
            menu.setGroupVisible(R.id.search_menu_group, true)
            menu.setGroupVisible(R.id.message_menu_group, false)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.call -> {
                // A false result means no permission request is pending, so the call starts now.
                // Otherwise onRequestPermissionsResult starts it once the permission is granted,
                // matched by this request code.
                if (!requestMicPermission(REQUEST_CODE_MIC_PERMISSION)) {
                    presenter?.sendCall(this, false)
                }
            }
            R.id.video_call -> {
                if (!requestCameraAndMicPermissions(REQUEST_CODE_CAM_AND_MIC_PERMISSION)) {
                    presenter?.sendCall(this, true)
                }
            }
            // Opens the search bar and focuses it with the keyboard.
            R.id.search -> {
                showSearchField()
                KeyboardHelper.showSoftKeyboard(this, search_field)
            }
            R.id.delete_messages -> {
                ActionConfirmDialog.show(supportFragmentManager, ActionConfirmDialog.ConfirmAction.DELETE_ALL_MSG)
            }
            // The arrows step through the matches, and jumpToIndex true scrolls the list to the
            // new one.
            R.id.btn_next -> setSearchState(currentSearchState.next(), true)
            R.id.btn_previous -> setSearchState(currentSearchState.previous(), true)
            R.id.chat_profile -> {
                GroupChatProfileActivity.startForChat(this, currentChatId)
            }
            R.id.leave_chat -> {
                ActionConfirmDialog.show(supportFragmentManager, ActionConfirmDialog.ConfirmAction.LEAVE, presenter?.chatName)
            }
            // Closed chats get plain deletion and open ones get leave and delete; the chosen
            // action comes back through onConfirm.
            R.id.leave_and_delete_chat -> {
                ActionConfirmDialog.show(
                    supportFragmentManager,
                    if (isChatClosed == true) ActionConfirmDialog.ConfirmAction.DELETE_CHAT
                    else ActionConfirmDialog.ConfirmAction.LEAVE_AND_DELETE,
                    presenter?.chatName
                )
            }
        }
        return true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Changes after the initial value are debounced by 500 ms, so quickly typing "abc" yields
        // a single search for "abc". The clear button is updated on the main thread, then the text
        // goes to the presenter on an io thread together with the current state.
        searchSubscription = RxTextView.textChanges(search_field)
            .skipInitialValue()
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                search_clear.visibility = if (it.isEmpty()) {
                    View.GONE
                } else View.VISIBLE
            }
            .observeOn(Schedulers.io())
            .map { it.toString() }
            .subscribe { presenter?.submitSearchText(it, currentSearchState) }

        search_clear.setOnClickListener {
            search_field.setText("")
        }

        // The key is present only if search was open when the state was saved. The matches are
        // restored without scrolling (jumpToIndex false), and the search bar is reopened.
        val state = savedInstanceState?.getSerializable(KEY_STATE_SEARCH)
        if (state is SearchState) {
            setSearchState(state, false)
            showSearchField()
        }
    }

    override fun onResume() {
        super.onResume()
        // While the chat is visible, its notification is suppressed and any shown one is removed;
        // onPause enables it again.
        Notification.chat(currentChatId).disable()
        Notification.chat(currentChatId).hide(this)
    }

    override fun onPause() {
        Notification.chat(currentChatId).enable()
        super.onPause()
    }

    override fun onStop() {
        // Ends any recording before drafts are saved. A recording in progress is passed to the
        // draft layout rather than sent, and this happens before saveDraft reads that layout.
        audioRecordListener.onUnexpectedCancel()
        saveDraft()
        super.onStop()
    }

    override fun onDestroy() {
        // Stops the search pipeline before the presenter is destroyed.
        searchSubscription?.dispose()
        presenter?.destroy()
        super.onDestroy()
    }

    /**
     * While searching, back closes the search instead of the screen.
     */
    override fun onBackPressed() {
        if (isSearchingActive) {
            stopSearching()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hands the list state to the next instance on a configuration change; onCreate reads it back
     * through lastCustomNonConfigurationInstance.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any = messageListView.popSavedState()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only while searching, so a restored state always means search should reopen.
        if (isSearchingActive) {
            outState.putSerializable(KEY_STATE_SEARCH, currentSearchState)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Counts as granted only if at least one result came back and all of them are granted. An
        // empty array, as after a cancelled request, counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        // Repeats the action that asked for permission: a video call for the camera-and-mic code,
        // a voice call for the mic code.
        if (requestCode == REQUEST_CODE_CAM_AND_MIC_PERMISSION && granted) {
            presenter?.sendCall(this, true)
        } else if (requestCode == REQUEST_CODE_MIC_PERMISSION && granted) {
            presenter?.sendCall(this, false)
        }
    }

    override fun onNewIncomingEvent() {
        //do nothing for now
    }

    /**
     * Starting a citation ends any edit, so the two modes never run together. fromDraft is true
     * when a draft is being restored, and then the keyboard is not opened.
     */
    override fun onStartCitation(eventId: Long, fromDraft: Boolean) {
        editingView.stop()
        citationView.start(eventId)
        if (!fromDraft) {
            KeyboardHelper.showSoftKeyboard(this, editMessageView)
        }
    }

    override fun onStopCitation() {
        citationView.stop()
    }

    /**
     * Editing ends any citation and closes the file picker. If a voice recording is running, the
     * method stops there and the edit is not started.
     */
    override fun onStartEditing(eventId: Long, fromDraft: Boolean) {
        selectFileView.dismiss()
        citationView.stop()

        if (audioRecordListener.started) return
        // Hides the record button and disables attaching for the edit; the stop callback below
        // undoes both.
        audioMessageVisibility["editing"] = false

        attachBtn.isEnabled = false
        editingView.start(eventId, editMessageView, fromDraft, object: EditingView.EmptyMessageAvailabilityListener{
            override fun onEmptyMessageAvailable(emptyMessageAllowed: Boolean) {
                // When the edit may be saved empty, input stops controlling the send button and
                // the button is forced visible.
                if (emptyMessageAllowed) {
                    sendButtonVisibilityOnInputController.setEnabled(false)
                    sendButtonVisibility[sendButtonVisibilityOnInputController] = true
                }
            }
        },
            {
                // on stopped
                attachBtn.isEnabled = true
                // Gives control back to the text watcher and reapplies it to the current text.
                sendButtonVisibilityOnInputController.setEnabled(true)
                sendButtonVisibilityOnInputController.afterTextChanged(editMessageView.text)
                audioMessageVisibility["editing"] = true
            }
        )
        if (!fromDraft) {
            KeyboardHelper.showSoftKeyboard(this, editMessageView)
        }
    }

    override fun onStopEditing() {
        editingView.stop()
    }

    /**
     * Also sets the record button's "file_transfer" condition, because a voice message is sent as
     * a file.
     */
    override fun showFileTransferEnabled(enabled: Boolean) {
        super.showFileTransferEnabled(enabled)
        audioMessageVisibility["file_transfer"] = enabled
    }

    override fun getToolbar(): Toolbar = toolbarView

    override fun getMessageListView(): MessageListView = messagesView

    public override fun getEditMessageField(): EditMessageField = editMessageView

    override fun isGroupChat(): Boolean = chatType == ChatType.GROUP

    /**
     * Every use of the chat id in this class goes through this getter.
     */
    protected val currentChatId: Long
        get() = mChatId

    override fun getAttachButton(): View = attachBtn

    override fun getActiveCitedEventId(): Long? = citationView.citedEventId

    override fun getActiveEditingEventId(): Long? = editingView.editingEventId

    override fun getSelectFileLayout(): SelectFileLayout = selectFileView

    /**
     * Only the id is passed on; the name is not used.
     */
    override fun onContactToNotifySelected(contactId: Long, contactName: String?) {
        selectionToNotifyShowController.contactToNotifySelected(contactId)
    }

    override fun getFieldToPaste(): EditText = editMessageView

    /**
     * Restores a saved draft. A text draft first re-enters citation or editing mode, then fills
     * the field. A voice draft restores its optional citation and puts the file and wave preview
     * into the draft layout, where send uploads and clears it, and discard clears it and deletes
     * the file.
     */
    override fun setDraft(draft: Draft) {
        if (draft is TextDraft) {
            when (draft.type) {
                TextDraft.Type.CITATION -> onStartCitation(draft.eventId, true)
                TextDraft.Type.EDITING -> onStartEditing(draft.eventId, true)
                TextDraft.Type.SIMPLE -> {}
            }
            editMessageView.setText(draft.text)
        } else if (draft is VoiceDraft) {
            draft.citedEventId?.let { onStartCitation(it, true) }
            val file = File(draft.filePath)
            audioDraftLayout.setDraft(
                draft.preview,
                File(draft.filePath),
                {
                    sendAudioMessage(file, draft.preview)
                    audioDraftLayout.clear()
                },
                {
                    audioDraftLayout.clear()
                    file.delete()
                })
        }
        // Runs for both kinds of draft.
        editMessageView.activateTypingSending()
    }

    /**
     * Stores the flag so that a menu built later shows the call items correctly. Without the
     * feature, the whole input area and its voice overlay are hidden.
     */
    override fun setChatFeatureAvailable(isAvailable: Boolean) {
        isChatFeatureAvailable = isAvailable
        setupChatFeatureAvailable(isAvailable)
        callMenuItem?.isVisible = isAvailable
        videoCallMenuItem?.isVisible = isAvailable
        messageLayout.visibility = if (isAvailable) View.VISIBLE else View.GONE
        messageLayoutVoiceOverlay.visibility = messageLayout.visibility
    }

    /**
     * Stores the flag for the next onCreateOptionsMenu, which invalidateOptionsMenu triggers.
     */
    override fun groupChatConfigureMenu(isChatClosed: Boolean) {
        this.isChatClosed = isChatClosed
        invalidateOptionsMenu()
    }

    /**
     * With jumpToIndex false only the controls change, as when restoring. With true the list also
     * moves to the current match.
     */
    override fun setSearchState(searchState: SearchState, jumpToIndex: Boolean) {
        currentSearchState = searchState
        if (jumpToIndex) {
            messageListView.setSearchState(searchState)
        }
        if (searchState.isEmpty()) {
            prevSearchMenuItem?.isEnabled = false
            nextSearchMenuItem?.isEnabled = false
            noSearchMatch.visibility = View.GONE
            search_counter.visibility = View.GONE
        } else {
            // The arrows are enabled only when there are two or more matches.
            val isEnabled = searchState.size > 1
            prevSearchMenuItem?.isEnabled = isEnabled
            nextSearchMenuItem?.isEnabled = isEnabled
            noSearchMatch.visibility = if (searchState.size == 0) View.VISIBLE else View.GONE
            search_counter.visibility = View.VISIBLE
            // The counter is one-based, so index 0 of 3 matches shows "1/3". With no matches it
            // shows "0/0" and the no-match label appears.
            val current = if (searchState.size == 0) 0 else searchState.index + 1
            search_counter.text = "$current/${searchState.size}"
        }
    }

    /**
     * Drops deleted messages from the matches and keeps the position where it can. For example,
     * matches [10, 20, 30] at index 2 with 30 removed become [10, 20], and the index clamps to 1.
     * If every match is removed, the index becomes 0.
     */
    override fun updateSearchStateByRemovedEvents(removedEventIds: Collection<Long>) {
        var eventIds = currentSearchState.eventIds.filterNot(removedEventIds::contains)
        // None of the removed ids were matches, so the state stays as it is.
        if (eventIds.size == currentSearchState.eventIds.size) return
        val index = if (eventIds.isNotEmpty()) {
            if (currentSearchState.index < eventIds.size) {
                currentSearchState.index
            } else eventIds.size - 1
        } else 0
        // The ArrayList copy gives the state its own list, and the list then jumps to the clamped
        // match.
        val newSearchState = currentSearchState.copy(eventIds = ArrayList(eventIds), index = index)
        setSearchState(newSearchState, true)
    }

    /**
     * Sends the field's contents as a new message, or as the new text of the message being edited.
     */
    private fun handleSendClick() {
        val text = editMessageView.text
        // Blank text is ignored, including when it arrives through ctrl-enter while the button is
        // disabled.
        if (text.isNullOrBlank()) return
        editMessageView.setText("")

        // Mention ids are read from the spans before the text is turned into tags.
        val mentionsToNotify = getMentionContactIds(text).toList()
        val message = ConnectSpansParser.toTags(text).trim()
        // Both ids are popped, so every send clears citation and editing. While editing, the cited
        // id is not used.
        val editingEventId = editingView.popEditingEventId()
        val citedEventId = citationView.popCitedEventId()

        if (editingEventId == null) {
            presenter?.sendMessage(message, mentionsToNotify, citedEventId)
        } else {
            presenter?.editMessage(editingEventId, message, mentionsToNotify)
        }
    }

    /**
     * Runs once the user confirms in ActionConfirmDialog. Deleting all messages resets the list
     * and ends citation and editing when the presenter reports completion. Deleting the chat also
     * removes its notification and shortcuts, then closes the screen.
     */
    override fun onConfirm(action: ActionConfirmDialog.ConfirmAction) {
        when(action) {
            ActionConfirmDialog.ConfirmAction.DELETE_ALL_MSG -> {
                presenter?.deleteAllMessages {
                    messageListView.notifyAllEventsDeleted()
                    onStopCitation()
                    onStopEditing()
                }
            }
            ActionConfirmDialog.ConfirmAction.LEAVE -> presenter?.leaveChat { }
            ActionConfirmDialog.ConfirmAction.LEAVE_AND_DELETE,
            ActionConfirmDialog.ConfirmAction.DELETE_CHAT -> {
                presenter?.deleteChat {
                    Notification.chat(currentChatId).hide(this)
                    Shortcuts.removeAndDisableForChats(this, listOf(currentChatId))
                    finish()
                }
            }
        }
    }

    /**
     * Swaps the toolbar content and the message menu group for the search bar and the search
     * arrows.
     */
    private fun showSearchField() {
        menu?.setGroupVisible(R.id.search_menu_group, true)
        menu?.setGroupVisible(R.id.message_menu_group, false)
        messageSearchView.visibility = View.VISIBLE
        toolbarContent.visibility = View.GONE
    }

    /**
     * Undoes showSearchField and clears the query, which the debounced pipeline then submits as an
     * empty search.
     */
    private fun stopSearching() {
        menu?.setGroupVisible(R.id.search_menu_group, false)
        menu?.setGroupVisible(R.id.message_menu_group, true)
        messageSearchView.visibility = View.GONE
        search_field.setText("")
        noSearchMatch.visibility = View.GONE
        toolbarContent.visibility = View.VISIBLE
    }

    /**
     * Created in onCreate; onStartEditing overrides it while an edit may be saved empty.
     */
    private lateinit var sendButtonVisibility: VisibilityController
    private lateinit var sendButtonVisibilityOnInputController: SendButtonVisibilityController

    // region audio message

    private lateinit var audioRecordListener: RecordListener

    /**
     * Reads the recording's duration on an io thread, using 0 when the metadata has none, then
     * sends it as a voice file with the current citation. The cited id is popped on the main
     * thread after the duration is known. The local file is deleted once the send completes or
     * fails, and errors are only logged.
     */
    private fun sendAudioMessage(audioMessage: File, wavePreview: ByteArray) {
        Single.fromCallable {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(audioMessage.absolutePath)
                // METADATA_KEY_DURATION is given in milliseconds.
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            } finally {
                retriever.release()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { duration ->
                return@flatMapCompletable FileSender.sendFiles(
                    context = this,
                    sendFileInfos = listOf(
                        SendVoiceInfo(
                            chatId = currentChatId,
                            uri = Uri.fromFile(audioMessage),
                            duration = duration.toInt(),
                            wavePreview = wavePreview
                        )
                    ),
                    citedEventId = citationView.popCitedEventId()
                )
            }
            .subscribeOn(Schedulers.io())
            .doAfterTerminate { audioMessage.delete() }
            .subscribe({ }, { L.error(it.toString(), it) })
    }

    /**
     * For chat 42 this gives "voice_42_" followed by a random UUID and ".ogg"; the UUID keeps the
     * names within one chat apart.
     */
    private fun generateAudioMessageFileName(): String {
        return "voice_${currentChatId}_${UUID.randomUUID()}.ogg"
    }

    /**
     * Returns a new empty file in the presenter's draft directory. It returns null if there is no
     * presenter or draft path, or if the directory cannot be created.
     */
    private fun createAudioMessageRecordFile() : File? {
        presenter?.draftFilePath?.let { filePath ->
            filePath.fileDirPath.let { dir ->
                val dirFile = File(dir)
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    L.error("unable create draft file dir: $dir")
                    return null
                }
                // retry with a new random name until a fresh file is created
                var file: File
                do {
                    file = File(dir, generateAudioMessageFileName())
                } while (!file.createNewFile())
                return file
            }
        }
        return null
    }
    // endregion audio message

    private class RecordListener(
        private val chatId: Long,
        private val am: AudioManager,
        private val recordingFileProvider: () -> File?,
        val recordButton: AudioRecordButton,
        val recordLayout: AudioRecordInfoLayout,
        val audioDraftLayout: AudioRecordDraftLayout,
        val sendAudioMessage: (File, ByteArray) -> Unit,
        private val requestRecordPermission: () -> Unit
    ) : AudioRecordButton.StateListener {
        /**
         * realStarted turns true on the recorder's first amplitude callback. startedTime is taken
         * when recording is requested and is used to measure its length. holdOnRealStart remembers
         * a hold that came before the real start.
         */
        data class StartedInfo(
            val realStarted: Boolean,
            val startedTime: Long,
            val holdOnRealStart: Boolean
        )

        private val context
            get() = recordButton.context

        /**
         * These two are set together when a recording starts and cleared together when it ends or
         * is cancelled. A non-null recordingFile means there is a recording to stop.
         */
        private var recordingFile: File? = null
        private var recorder: AudioRecorder? = null

        /**
         * Starts hidden, and INVISIBLE keeps the layout's space while it is hidden.
         */
        private val recordLayoutVisibility = VisibilityController(
            view = recordLayout as View,
            visibleAnimate = { it.alpha(1f) },
            invisibleAnimate = { it.alpha(0f) },
            invisibleVisibility = View.INVISIBLE
        ).apply {
            this[recordLayoutVisibilityKey] = false
        }

        init {
            recordLayout.alpha = 0f
            // The layout gets the same ten-minute cap that the timer enforces.
            recordLayout.maxDuration = maxMessageLengthMs
            // Stopping from the hold UI ends the recording with fromHold true, which makes a
            // draft, and resets the button.
            recordLayout.stopFromHoldListener = {
                onEndRecording(fromHold = true)
                recordButton.resetState()
            }
            recordLayout.cancelFromHoldListener = {
                onCancelRecording()
                recordButton.resetState()
            }
        }

        /**
         * The recorder fills this shared buffer. onEndRecording copies it, so the next recording
         * cannot overwrite a preview already handed out.
         */
        private val wavePreview = ByteArray(wavePreviewSize)
        /**
         * The ten-minute cutoff timer, started at the real start and disposed on every end or
         * cancel.
         */
        private var stopOnMaxDuration: Disposable? = null
        private var startedInfo: StartedInfo? = null
        /**
         * True from the moment recording is requested until it ends or is cancelled, including
         * before the recorder's first callback.
         */
        val started: Boolean get() = startedInfo != null

        /**
         * The callbacks are synchronized on the listener, and the real-start code posted from the
         * recorder thread locks it too, so state changes cannot interleave. Starting first cancels
         * any earlier recording, then asks for a file. With no file nothing starts and started
         * stays false.
         */
        @Synchronized
        override fun onStartRecording() {
            onCancelRecording()
            recordingFileProvider()?.let { this.recordingFile = it }
            recordingFile?.let { recordingFile ->
                startedInfo = StartedInfo(false, SystemClock.elapsedRealtime(), false)
                // If the recorder fails to start, the file is deleted and the recorder stays null.
                this.recorder = try {
                    var callbackCalled = false
                    AudioRecorder.start(
                        am,
                        recordingFile.absolutePath,
                        wavePreview
                    ) { amplitude ->
                        // Every sample also drives the record button's wave, on the main thread.
                        recordButton.post { recordButton.amplitude = amplitude }
                        // the first callback marks the real start of the recording
                        if (!callbackCalled) {
                            callbackCalled = true
                            // The recorder calls back on its own thread, which stop() joins while holding this
                            // listener's lock: the real start is handled on the UI thread.
                            recordLayout.post {
                                synchronized(this@RecordListener) {
                                    // Runs at most once. It is skipped if the recording was
                                    // already marked as really started, or was ended or cancelled
                                    // before the post ran.
                                    startedInfo?.takeIf { !it.realStarted }?.let { info ->
                                        startedInfo = info.copy(realStarted = true)
                                        recordLayout.isActive = true
                                        recordLayoutVisibility[recordLayoutVisibilityKey] = true
                                        // A hold that arrived before the real start takes effect
                                        // now.
                                        if (info.holdOnRealStart) {
                                            recordLayout.isRecordingHold = true
                                        }
                                        // After ten minutes the recording ends as if from hold, so
                                        // it becomes a draft.
                                        stopOnMaxDuration = Completable.timer(maxMessageLengthMs, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                onEndRecording(fromHold = true)
                                                recordButton.resetState()
                                            }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    L.error(e.toString(), e)
                    this.recordingFile?.delete()
                    this.recordingFile = null
                    null
                }
            }
        }

        @Synchronized
        override fun onHoldRecording() {
            // Before the real start the layout is not shown yet, so the hold is stored and applied
            // once it is shown.
            startedInfo?.let {
                if (it.realStarted) {
                    recordLayout.isRecordingHold = true
                } else {
                    startedInfo = it.copy(holdOnRealStart = true)
                }
            }
        }

        /**
         * Releasing the button sends the recording at once instead of keeping it as a draft.
         */
        override fun onEndRecording() {
            onEndRecording(fromHold = false)
        }

        /**
         * Stops the timer and hides the layout. If a file exists, the recorder is stopped with any
         * error logged, and the file is deleted either way.
         */
        @Synchronized
        override fun onCancelRecording() {
            stopOnMaxDuration?.dispose()
            startedInfo = null
            recordLayout.isActive = false
            recordLayoutVisibility[recordLayoutVisibilityKey] = false
            if (recordingFile != null) {
                try {
                    try {
                        recorder?.stop()
                    } catch (e: Exception) {
                        L.error(e.toString(), e)
                    }
                } finally {
                    recordingFile?.delete() // ignore, delete if exists
                    recordingFile = null
                    recorder = null
                }
            }
        }

        @Synchronized
        override fun onUnexpectedCancel() {
            // Only a running recording is turned into a draft; otherwise nothing happens.
            if (startedInfo != null) {
                onEndRecording(fromHold = true)
                recordButton.resetState()
            }
        }

        @Synchronized
        internal fun onEndRecording(fromHold: Boolean) {
            // Measures from the record request. For example, a start at 10 000 ms and an end at 10
            // 300 ms give 300 ms, below the 500 ms minimum, so the recording is cancelled and its
            // file deleted. recordingFile is then null, so the block below does nothing.
            val recordDuration = startedInfo?.let { SystemClock.elapsedRealtime() - it.startedTime } ?: 0L
            L.debug("length audio: $recordDuration")
            if (recordDuration < minMessageLengthMs) {
                L.debug("audio message too short, cancel")
                onCancelRecording()
            }
            stopOnMaxDuration?.dispose()
            startedInfo = null
            recordLayout.isActive = false
            recordLayoutVisibility[recordLayoutVisibilityKey] = false
            recordingFile?.let { file ->
                try {
                    try {
                        recorder?.stop()
                        val preview = wavePreview.copyOf()
                        // Ending from hold (the hold UI, the timer or onUnexpectedCancel) makes a
                        // draft that the user sends or discards. Releasing the button sends the
                        // recording at once.
                        if (fromHold) {
                            audioDraftLayout.setDraft(
                                preview,
                                file,
                                {
                                    sendAudioMessage(file, preview)
                                    audioDraftLayout.clear()
                                },
                                {
                                    audioDraftLayout.clear()
                                    file.delete()
                                }
                            )
                        } else {
                            sendAudioMessage(file, preview)
                        }
                    } catch (e: Exception) {
                        L.error(e.toString(), e)
                    }
                } finally {
                    // Cleared even when stopping or sending threw.
                    recordingFile = null
                    recorder = null
                }
            }
        }

        override fun onNeedPermission() {
            requestRecordPermission()
        }

        /**
         * Limits in milliseconds: a 500 ms minimum and a ten-minute maximum. The wave preview is
         * 128 bytes.
         */
        companion object {
            private const val minMessageLengthMs = 500L
            private const val maxMessageLengthMs = 1000L * 60 * 10 // 10 minutes
            private const val wavePreviewSize = 128

            /**
             * The key under which this listener sets its condition in recordLayoutVisibility.
             */
            private const val recordLayoutVisibilityKey = "recording_active"
        }
    }

    /**
     * A shown voice draft is saved with its file, preview and citation. Otherwise the text is
     * saved as tags together with the citation and editing ids.
     */
    private fun saveDraft() {
        if (audioDraftLayout.visibility == View.VISIBLE) {
            presenter?.saveVoiceDraft(this, audioDraftLayout.filePath, audioDraftLayout.preview, citationView.citedEventId)
        } else {
            val text = ConnectSpansParser.toTags(editMessageView.text!!)
            presenter?.saveDraft(
                text,
                citationView.citedEventId,
                editingView.editingEventId
            )
        }
    }

    /**
     * Collects the event ids of visible media in the message list, read from each view's string
     * tag through MediaViewActivity. Views whose tag yields no id are skipped.
     */
    fun getVisibleMediaEventIds(): List<Long> {
        return messageListView.findViewBy { it.visibility == View.VISIBLE && ChatActivityGetVisibleMediaEventIds1(it) }
            .mapNotNull { view -> MediaViewActivity.getEventIdByTransitionName(view.tag as String) }
    }
}
