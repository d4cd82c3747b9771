/*
 * Lets the user choose one or more chats as recipients for text or files that another app shares
 * into this one, then sends them and opens the result. The share intent is read into text and a
 * URI list, both on creation and on every new intent. The view model supplies three LiveData
 * streams that the activity only reacts to: the paged chat list, the current selection and the
 * chats to open after sending. Tapping a row or removing a chip changes the selection in the view
 * model, which pushes a new list back to the bottom sheet and the action button. The action button
 * sends the text directly or, when URIs are present, opens a comment dialog whose callback sends
 * the files; once chats to open arrive, the activity navigates and finishes.
 */
package ru.meldator.vipnetcomm.chats.sharing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.bottomsheet.BottomSheetBehavior

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.chats.FileCommentDialog
import ru.meldator.vipnetcomm.chats.bottom_view_selection.ParticipantRemoveClickListener
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItem
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItemAdapter
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientAdapter
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientDataStorage
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientType
import ru.meldator.vipnetcomm.databinding.ActivitySharingBinding
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.markup_text.ConnectSpansParser
import ru.meldator.vipnetcomm.ui_common.files.getFileInfo
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController

/**
 * Implements the dialog listener so that the dialog opened by showFileCommentDialog reports back
 * through onClickFileSend.
 */
class SharingActivity : BaseActivity(), FileCommentDialog.DialogListener {
    private lateinit var viewModel: SharingViewModel

    internal lateinit var binding: ActivitySharingBinding
    internal lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var actionButtonVisibility: VisibilityController

    /**
     * Both text and uris are assigned in updateSharingData before any listener can read them, and
     * they are replaced on every new intent.
     */
    private lateinit var text: String
    private lateinit var uris: List<Uri>
    /**
     * A row tap toggles that chat in the view model, then every row is rebound so its checked
     * state matches. The lambda reads viewModel only when a user clicks, which happens after
     * onCreate has assigned it.
     */
    private val visibleChatsAdapter = RecipientAdapter { chat ->
        viewModel.toggleSelection(chat)
        invalidateChatViews()
    }
    /**
     * Items are keyed by recipient type and id, and the same key is passed back to the view model
     * on removal.
     */
    internal val selectedAdapter =
            SelectionItemAdapter(object : ParticipantRemoveClickListener<Pair<RecipientType, Long>> {
                override fun onParticipantRemoveClick(participantKey: Pair<RecipientType, Long>) {
                    viewModel.removeFromSelection(participantKey)
                    invalidateChatViews()
                }
            })

    /**
     * Resolved once in onCreate and used to colour the recipient count in the bottom sheet header.
     */
    private var secondaryColor = 0
    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the views are built, so text and uris are already set when the action button
        // listener is attached.
        updateSharingData(intent)

        binding = ActivitySharingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        secondaryColor = getColor(R.color.c_secondary)

        initToolbar(binding.toolbar)
        supportActionBar?.setTitle(R.string.menu_item_share)
        initVisibleChatsList()
        initBottomSheet()
        initActionButton()

        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(SharingViewModel::class.java)
        viewModel.chatsPagedList.observe(this) {
            visibleChatsAdapter.submitList(it)
        }
        viewModel.selectedChats.observe(this) {
            updateSelectedChats(it)
        }
        viewModel.chatsToOpen.observe(this) {
            startNextActivity(it)
        }
    }

    /**
     * This runs when the activity is reused for a new share, so state from the previous share is
     * discarded.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Закрыть открытые диалоги с файлами
        supportFragmentManager.fragments
                .filterIsInstance<FileCommentDialog>()
                .forEach {
                    supportFragmentManager.beginTransaction()
                            .remove(it)
                            .commit()
                }
        // Open comment dialogs are removed first because each was built from the old URIs and
        // could otherwise send stale files.
        updateSharingData(intent)
        searchMenuItem?.collapseActionView()
        // The selection is cleared after the search collapses, and the rows are redrawn so no chat
        // still appears checked.
        viewModel.clearSelection()
        invalidateChatViews()
    }

    private fun updateSharingData(intent: Intent) {
        // A missing EXTRA_TEXT gives an empty string rather than null.
        text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString() ?: ""
        // Only the two send actions yield files. For any other action the list is empty, so the
        // action button sends the text instead.
        uris = when (intent.action) {
            Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                    ?: emptyList()
            Intent.ACTION_SEND -> intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { listOf(it) }
                    ?: emptyList()
            else -> emptyList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        searchMenuItem = menu.findItem(R.id.search)
        searchView = searchMenuItem?.actionView as? SearchView

        searchView?.apply {
            queryHint = getString(R.string.search_chats_hint)
            // Keep the search view stretched to the full toolbar width
            addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                view?.layoutParams?.apply {
                    // The width is written only when it differs, so repeated layout passes leave
                    // it alone.
                    if (width != ViewGroup.LayoutParams.MATCH_PARENT) {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already follows each text change.
                override fun onQueryTextSubmit(query: String?): Boolean = false

                // Every keystroke forwards the query to the view model, which refilters the paged
                // list.
                override fun onQueryTextChange(newText: String): Boolean {
                    viewModel.search(newText)
                    return true
                }
            })

            // Restore a search that is still active in the data source
            viewModel.chatsPagedList.value?.dataSource?.let {
                if (it is RecipientDataStorage) {
                    val text = it.getSearchText()
                    if (text?.isNotEmpty() == true) {
                        // The view is expanded before setQuery so that the restored text is shown
                        // in an open field and resubmitted.
                        onActionViewExpanded()
                        searchMenuItem?.expandActionView()
                        setQuery(text, true)
                    }
                }
            }
        }
        return true
    }

    override fun onClickFileSend(uris: List<Uri>, comment: Editable, citedEventId: Long?, compressImages: Boolean) {
        binding.progress.visibility = View.VISIBLE

        // Comment spans are converted to tag markup and trimmed before sending. The progress
        // indicator is shown first so the user sees the send start.
        val text =
                ConnectSpansParser.toTags(comment)
                        .trim()

        viewModel.sendFiles(this, uris, text, compressImages)
    }

    private fun initVisibleChatsList() {
        binding.chatList.apply {
            layoutManager = LinearLayoutManager(this@SharingActivity)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = visibleChatsAdapter
        }
    }

    private fun initBottomSheet() {
        val bottomSheet = binding.selectedBottomSheet
        behavior = BottomSheetBehavior.from(bottomSheet.root)

        bottomSheet.chatMembersList.also { recyclerView ->
            recyclerView.adapter = selectedAdapter
            val spanCount = resources.getInteger(R.integer.bottom_view_selection_span_count)
            recyclerView.layoutManager = GridLayoutManager(this@SharingActivity, spanCount)
        }

        // Posted so that the header has been measured; its height is zero before the first layout
        // pass.
        bottomSheet.root.post {
            // The collapsed sheet shows exactly the header line with the recipient count.
            behavior.peekHeight = bottomSheet.chatMembersHeader.height
            // Leave room below the list for the collapsed sheet header
            with(binding.chatList) {
                setPadding(
                        paddingLeft,
                        paddingTop,
                        paddingRight,
                        paddingBottom + bottomSheet.chatMembersHeader.height
                )
            }

            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(sheet: View, newState: Int) {
                    // An empty selection can't be expanded
                    if (newState != BottomSheetBehavior.STATE_COLLAPSED && selectedAdapter.itemCount == 0) {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSlide(sheet: View, slideOffset: Float) {}
            })
        }
    }

    private fun updateSelectedChats(chats: List<SelectionItem<Pair<RecipientType, Long>>>) {
        with(binding.selectedBottomSheet) {
            // The span colours the trailing digits and relies on the count ending the formatted
            // string. For example, with 12 chats and a 14-character string, characters 12 to 14
            // are coloured.
            chatMembersHeader.text = SpannableString(getString(R.string.sendfile_recipients_count, chats.size))
                    .apply {
                        setSpan(
                                ForegroundColorSpan(secondaryColor),
                                length - chats.size.toString().length,
                                length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

            selectedAdapter.selectionItems = chats
            // The whole grid is rebound because the selection list is replaced as a whole.
            selectedAdapter.notifyDataSetChanged()

            // An empty selection collapses the sheet and hides the send button; any selection
            // shows it.
            if (chats.isEmpty()) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                actionButtonVisibility.set(ACTION_BUTTON_VISIBILITY_KEY, false)
            } else {
                actionButtonVisibility.set(ACTION_BUTTON_VISIBILITY_KEY, true)
            }
        }
    }

    private fun invalidateChatViews() {
        visibleChatsAdapter.notifyDataSetChanged()
    }

    private fun initActionButton() {
        actionButtonVisibility = VisibilityController(
                binding.actionButton,
                { view -> VisibilityController.defaultVisibleAnimate(view) },
                { view -> VisibilityController.defaultInvisibleAnimate(view) }
        )
        // The button starts hidden until the first selection arrives.
        actionButtonVisibility.set(ACTION_BUTTON_VISIBILITY_KEY, false)

        binding.actionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Files take precedence: when URIs exist, the shared text goes to the dialog with
                // them rather than being sent alone.
                if (uris.isNotEmpty()) {
                    showFileCommentDialog()
                } else {
                    // Over-long text is cut and ended with an ellipsis
                    val text = if (text.length <= MAX_TEXT_LENGTH) {
                        text
                    } else {
                        // For example, 8001 characters become the first 7999 plus an ellipsis,
                        // exactly 8000.
                        text.substring(0, MAX_TEXT_LENGTH - 1) + "\u2026"
                    }
                    binding.progress.visibility = View.VISIBLE
                    viewModel.sendText(text)
                }
            }
        })
    }

    private fun showFileCommentDialog() {
        // all() stops at the first URI that fails, so at most one toast appears and the dialog is
        // not opened.
        if (uris.all(::checkOnMaxFileSize)) {
            val doc = FileCommentDialog.constructInstance(uris, text, true)
            doc.show(supportFragmentManager, null)
        }
    }

    private fun checkOnMaxFileSize(uri: Uri): Boolean {
        return try {
            val fileInfo = contentResolver.getFileInfo(uri)
            val calculateSize = fileInfo.size
            // The limit is a Long, 10 × 1073741824 = 10737418240 bytes, so the product does not
            // overflow Int. A file of exactly that size is accepted.
            if (calculateSize > MAX_FILE_SIZE_GB * GB_IN_BYTES_MULTIPLIER) {
                val maxSize = getString(R.string.message_max_filesize, MAX_FILE_SIZE_GB.toString())
                Toast.makeText(this, maxSize, Toast.LENGTH_LONG).show()
                false
            } else {
                true
            }
        } catch (ex: Exception) {
            L.error(ex.toString(), ex)
            val message = getString(R.string.sendfile_uri_error_message) + ": $uri"
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            false
        }
    }

    private fun startNextActivity(chatsToOpen: List<Pair<Long, ChatType>>) {
        val mainIntent = Intent(this, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // With exactly one chat, the main screen is started beneath that chat so that Back returns
        // to it. With none or several chats, only the main screen opens.
        if (chatsToOpen.size == 1) {
            val detailsIntent = ChatActivity.intent(
                    this,
                    chatsToOpen[0].first,
                    chatsToOpen[0].second,
                    -1L,
                    -1L
            )
            startActivities(arrayOf(mainIntent, detailsIntent))
        } else {
            startActivity(mainIntent)
        }

        // Finishing removes the sharing screen, so it is not left in the back stack after
        // navigation.
        finish()
    }

    companion object {
        /**
         * The logger is named by the simple class name and used only for file-check errors.
         */
        private val L = LoggerFactory.getLogger(SharingActivity::class.java.simpleName)

        private const val MAX_FILE_SIZE_GB = 10
        private const val GB_IN_BYTES_MULTIPLIER = 1024 * 1024 * 1024L

        private const val MAX_TEXT_LENGTH = 8000

        /**
         * The same key is used for the show and hide calls in updateSelectedChats and
         * initActionButton.
         */
        private const val ACTION_BUTTON_VISIBILITY_KEY = "selected_is_not_empty"
    }
}
