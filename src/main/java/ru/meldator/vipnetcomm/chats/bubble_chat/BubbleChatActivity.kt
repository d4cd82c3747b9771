/*
 * Runs a compact chat screen for one chat, chosen by the id and type carried in its launch intent,
 * with a message list, an edit field and an animated send button. onCreate reads the extras, wires
 * the views and finishes at once if no chat id was passed. Between onStart and onStop a
 * subscription hides the input whenever the chat feature is unavailable or the chat is closed. A
 * double tap anywhere saves any typed text as a draft and reopens the chat in the full app,
 * passing the message list state through the companion object.
 */
package ru.meldator.vipnetcomm.chats.bubble_chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListView
import ru.meldator.vipnetcomm.client_integration.DstInfo
import ru.meldator.vipnetcomm.databinding.ActivityBubbleChatBinding
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.markup_text.ConnectSpansParser
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController

class BubbleChatActivity : BaseActivity() {

    /**
     * -1 means the intent carried no chat id, and onCreate finishes the activity in that case.
     */
    private var chatId: Long = -1
    private var chatType = ChatType.P2P

    private lateinit var binding: ActivityBubbleChatBinding
    private lateinit var rxEventManager: RxEventManager
    private lateinit var rxChatManager: RxChatManager
    private lateinit var dstInfo: DstInfo
    /**
     * Created in each onStart and disposed in the matching onStop, so no updates reach the views
     * while the activity is stopped.
     */
    private var chatFeatureSubscription: Disposable? = null

    /**
     * Driven by two named conditions: "text", set from the edit field's contents, and
     * "by_chat_feature", set from isChatFeatureAvailable.
     */
    private lateinit var sendButtonVisibility: VisibilityController

    private lateinit var gestureDetector: GestureDetector
    private val doubleTapListener = object : GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down event lets the detector follow the whole touch sequence,
        // which it needs to recognize a double tap.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            openFullChat()
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatId = intent.getLongExtra(KEY_CHAT_ID, -1)
        // A missing extra, or one of another type, falls back to P2P.
        chatType = (intent.getSerializableExtra(KEY_CHAT_TYPE) as? ChatType) ?: ChatType.P2P

        L.debug("on create, chat id: $chatId type: $chatType")

        if (chatId == -1L) {
            finish()
            return
        }

        val rxCore = RxCore.getInstance(this)
        rxEventManager = rxCore.rxEventManager
        rxChatManager = rxCore.rxChatManager
        dstInfo = DstInfo.getInstance(this)

        binding = ActivityBubbleChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The second argument is true only for group chats.
        binding.messagesView.init(chatId, chatType == ChatType.GROUP, -1, null)

        binding.editField.setChatId(chatId)
        binding.editField.setCtrlEnterAction { onSendAction() }
        binding.editField.activateTypingSending()

        initSendButton()

        gestureDetector = GestureDetector(this, doubleTapListener)
    }

    override fun onStart() {
        super.onStart()

        // While unavailable, the edit field is removed from view and the send button is held
        // hidden.
        chatFeatureSubscription = isChatFeatureAvailable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { available ->
                binding.editField.isVisible = available
                sendButtonVisibility.set("by_chat_feature", available)
            }

        // If the app is locked, the lock fragment is placed over lock_container on every start.
        if (LockManager.isLocked()) {
            supportFragmentManager.beginTransaction().replace(R.id.lock_container, BubbleLockedFragment())
                .commit()
        }
    }

    override fun onStop() {
        chatFeatureSubscription?.dispose()
        super.onStop()
    }

    private fun initSendButton() {
        // Hide sending button at init state
        binding.sendBtn.scaleX = 0f
        // Starting at scale 0 means the first show animates the button from nothing to full size
        // over 100 ms.
        binding.sendBtn.scaleY = 0f

        // Init controller
        sendButtonVisibility = VisibilityController(
            binding.sendBtn,
            { it.setDuration(100).scaleX(1f).scaleY(1f) },
            { it.setDuration(100).scaleX(0f).scaleY(0f) }
        )

        // Edit field listener
        binding.editField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Null or whitespace-only text counts as empty, so the button stays hidden for
                // input like "   ".
                sendButtonVisibility.set("text", s?.isNotBlank() ?: false)
            }
        })

        binding.sendBtn.setOnClickListener {
            onSendAction()
        }
    }

    private fun onSendAction() {
        // The field is cleared before sending, and blank input is dropped without a send.
        val text = binding.editField.text ?: return
        if (text.isBlank()) return
        binding.editField.setText("")
        sendMessage(text)
    }

    private fun sendMessage(spannedText: Spanned) {
        // Span styling is turned into tag markup before trimming, so the sent string keeps its
        // formatting.
        val text = ConnectSpansParser.toTags(spannedText).trim()
        rxEventManager.sendText(chatId, text.toString())
            .subscribeOn(Schedulers.computation())
            .subscribe({ L.debug("message to chat id $chatId sent") },
                       { e -> L.error(e.toString(), e) })
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch reaches the detector first, but its result is ignored, so child views still
        // receive all events.
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun isChatFeatureAvailable(): Observable<Boolean> {
        // combineLatest emits only after both sources have emitted, then on each later change. The
        // closed flag comes from the chat's current state followed by changes filtered to this
        // chat. For example, an installed dst with an open chat gives true; a later change marking
        // the chat closed turns it to false.
        return Observable.combineLatest(dstInfo.chatFeatureAvailability(),
                                        rxChatManager.chat(chatId).subscribeOn(Schedulers.computation())
                                            .map { it.isClosed }.toObservable().concatWith(
                rxChatManager.changedChats().subscribeOn(Schedulers.computation())
                    .filter { it.chatId == chatId }.map { it.isClosed }
            ),
                                        BiFunction<Boolean, Boolean, Boolean> { byDst, isClosed ->
                                            L.debug("dst installed: $byDst, chat closed: $isClosed")
                                            byDst && !isClosed
                                        })
    }

    private fun openFullChat() {
        // Runs off the main thread because blockingAwait waits until the draft is saved, which
        // also finishes the save before the full chat opens.
        lifecycleScope.launch(Dispatchers.Default) {
            val text = binding.editField.text
            if (text != null && !text.isBlank()) {
                try {
                    val markup = ConnectSpansParser.toTags(text)
                    rxChatManager.saveDraftMessageNormal(chatId, markup, null).blockingAwait()
                } catch (e: Throwable) {
                    L.error(e.toString(), e)
                }
            }
            withContext(Dispatchers.Main) {
                // The list state is handed over through a weak reference, so a reader may find it
                // already cleared.
                messagesStateBeforeOpenFull = WeakReference(binding.messagesView.popSavedState())
                // MainActivity is started with CLEAR_TOP and ChatActivity above it, so leaving the
                // full chat returns to the main screen.
                startActivities(
                    arrayOf(
                        Intent(this@BubbleChatActivity, MainActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        ChatActivity.intent(this@BubbleChatActivity, chatId, chatType)
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Only this class can set it; other code can only read it.
         */
        var messagesStateBeforeOpenFull: WeakReference<MessageListView.State>? = null
            private set

        internal val L: Logger = LoggerFactory.getLogger(BubbleChatActivity::class.java.simpleName)

        private const val KEY_CHAT_ID = "chatId"
        private const val KEY_CHAT_TYPE = "chatType"

        /**
         * Create intent for chat bubbles.
         *
         * @param context context to create intent.
         * @param chatId chat id for chat bubble.
         * @param chatType [ChatType] for chat bubble.
         * @return intent for chat bubble.
         */
        fun intent(context: Context, chatId: Long, chatType: ChatType): Intent {
            // Both extras use the keys that onCreate reads, and ChatType is passed as a
            // Serializable extra.
            return Intent(context, BubbleChatActivity::class.java).apply {
                putExtra(KEY_CHAT_ID, chatId)
                putExtra(KEY_CHAT_TYPE, chatType)
            }
        }
    }
}
