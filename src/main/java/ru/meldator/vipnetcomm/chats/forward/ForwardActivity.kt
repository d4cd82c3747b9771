/*
 * Lets the user pick one or more chats from a paged, searchable list and forward a set of event
 * ids to them with an optional comment. Selection state lives in ForwardViewModel. Taps in the
 * chat list or on a remove button in the bottom sheet change that state, and each emission of
 * selectedChats re-renders the sheet header, the grid and the action button. Pressing the action
 * button shows progress and calls forward. When chatsToOpen emits, the activity navigates to the
 * main screen, and also into the chat if exactly one was returned. onCreate sets up the views and
 * controllers before attaching observers, because updateSelectedChats uses behavior and
 * actionButtonVisibility.
 */
package ru.meldator.vipnetcomm.chats.forward

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.chats.bottom_view_selection.ParticipantRemoveClickListener
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItem
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItemAdapter
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientAdapter
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientDataStorage
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientType
import ru.meldator.vipnetcomm.databinding.ActivityForwardBinding
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController

class ForwardActivity : BaseActivity() {

    /**
     * Resolved once in onCreate and used only to color the count in the bottom sheet header.
     */
    private var secondaryColor = 0

    /**
     * Ids passed through start; this is an empty array when the extra is missing.
     */
    private lateinit var eventIds: LongArray

    private lateinit var viewModel: ForwardViewModel

    private lateinit var actionButtonVisibility: VisibilityController

    private lateinit var binding: ActivityForwardBinding

    private lateinit var behavior: BottomSheetBehavior<View>

    /**
     * After a toggle, the whole list is redrawn rather than a single row, so every visible row
     * reflects the new selection.
     */
    private val visibleChatsAdapter = RecipientAdapter { item ->
        viewModel.toggleSelection(item)
        invalidateChatViews()
    }

    /**
     * Keys pair a recipient type with an id, so equal numeric ids of different types stay distinct
     * entries.
     */
    internal val selectedAdapter = SelectionItemAdapter<Pair<RecipientType, Long>>(
        object : ParticipantRemoveClickListener<Pair<RecipientType, Long>> {
            override fun onParticipantRemoveClick(participantKey: Pair<RecipientType, Long>) {
                viewModel.removeFromSelection(participantKey)
                invalidateChatViews()
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventIds = intent.getLongArrayExtra(KEY_EVENT_IDS) ?: longArrayOf()
        secondaryColor = getColor(R.color.c_secondary)
        binding = ActivityForwardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar(binding.toolbar)
        initVisibleChatsList()
        initBottomSheet()
        initActionButton()
        viewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(this.application)
        ).get(ForwardViewModel::class.java)
        viewModel.chatsPagedList.observe(this) { visibleChatsAdapter.submitList(it) }
        // selectedChats is the only source for the header text, the grid contents and the action
        // button's visibility.
        viewModel.selectedChats.observe(this, ::updateSelectedChats)
        viewModel.chatsToOpen.observe(this) { startNextActivity(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val searchItem = menu.findItem(R.id.search)
        val view = searchItem.actionView as SearchView
        view.queryHint = getString(R.string.search_chats_hint)
        // Each time the SearchView lays out, it is forced to the full toolbar width. The check
        // avoids reassigning the width when it is already MATCH_PARENT.
        view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            v.layoutParams?.apply {
                if (width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
        }
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to default handling, because filtering already happens
            // on every text change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.search(newText)
                return true
            }
        })
        // Restores search after recreation. If the current paged list's data source is a
        // RecipientDataStorage holding non-empty search text, the action view is expanded and the
        // query is re-applied. A null list or another data source type skips this.
        viewModel.chatsPagedList.value?.dataSource.let { it as? RecipientDataStorage }
            ?.getSearchText()
            ?.also { searchText ->
                if (searchText.isNotEmpty()) {
                    view.onActionViewExpanded()
                    searchItem.expandActionView()
                    view.setQuery(searchText, true)
                }
            }
        return true
    }

    private fun initVisibleChatsList() {
        binding.chatList.layoutManager = LinearLayoutManager(this)
        (binding.chatList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        binding.chatList.adapter = visibleChatsAdapter
    }

    private fun initBottomSheet() {
        val sheetBinding = binding.selectedBottomSheet
        behavior = BottomSheetBehavior.from(sheetBinding.root)
        sheetBinding.chatMembersList.adapter = selectedAdapter
        sheetBinding.chatMembersList.layoutManager = GridLayoutManager(
            this,
            resources.getInteger(R.integer.bottom_view_selection_span_count)
        )
        // This is posted so that the header has been measured first, since its height is zero
        // before layout. The peek height equals the header height, so the collapsed sheet shows
        // only the count. The list gets the same extra bottom padding, so its last rows can scroll
        // clear of the sheet.
        sheetBinding.root.post {
            behavior.peekHeight = sheetBinding.chatMembersHeader.height
            binding.chatList.apply {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom + sheetBinding.chatMembersHeader.height
                )
            }
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                @SuppressLint("SwitchIntDef")
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // While nothing is selected, any move away from collapsed snaps the sheet
                    // back, so an empty sheet cannot be opened.
                    if (newState != BottomSheetBehavior.STATE_COLLAPSED && selectedAdapter.itemCount == 0) {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    private fun updateSelectedChats(selectedChats: List<SelectionItem<Pair<RecipientType, Long>>>) {
        binding.selectedBottomSheet.chatMembersHeader.text = SpannableString(
            getString(R.string.sendfile_recipients_count, selectedChats.size)
        ).also {
            // The span assumes the count is at the very end of the formatted text. For example,
            // with 12 selections and a 14-character text, the length is 2, the start is 12, and
            // the span covers 12 to 14.
            val spanLength = selectedChats.size.toString().length
            val spanStart = it.length - spanLength
            it.setSpan(
                ForegroundColorSpan(secondaryColor),
                spanStart,
                spanStart + spanLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        selectedAdapter.selectionItems = selectedChats
        selectedAdapter.notifyDataSetChanged()
        // An empty selection collapses the sheet and hides the button, because there is nothing to
        // forward.
        if (selectedChats.isEmpty()) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            actionButtonVisibility[ACTION_BUTTON_VISIBILITY_KEY] = false
        } else {
            actionButtonVisibility[ACTION_BUTTON_VISIBILITY_KEY] = true
        }
    }

    private fun invalidateChatViews() {
        visibleChatsAdapter.notifyDataSetChanged()
    }

    private fun initActionButton() {
        actionButtonVisibility = VisibilityController(
            binding.actionButton,
            { VisibilityController.defaultVisibleAnimate(it) },
            { VisibilityController.defaultInvisibleAnimate(it) }
        )
        // The button stays hidden until the first selection arrives.
        actionButtonVisibility[ACTION_BUTTON_VISIBILITY_KEY] = false
        binding.actionButton.setOnClickListener {
            // Visible progress acts as the busy flag, so repeated taps issue forward only once.
            if (binding.progress.visibility == View.VISIBLE) return@setOnClickListener
            binding.progress.visibility = View.VISIBLE
            // Ids are sent in ascending order. A null comment is sent as an empty string.
            viewModel.forward(
                eventIds.sorted(),
                binding.comment.text ?: ""
            )
        }
    }

    private fun startNextActivity(chatsToOpen: List<Pair<Long, ChatType>>) {
        // With CLEAR_TOP, a running MainActivity in the task is brought forward and the activities
        // above it are closed.
        val mainActivity = Intent(
            this,
            MainActivity::class.java
        ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (chatsToOpen.size == 1) {
            // With exactly one chat, a back stack of main then chat is launched, so Back from the
            // chat returns to main.
            startActivities(
                arrayOf(
                    mainActivity,
                    ChatActivity.intent(
                        this,
                        chatsToOpen[0].first,
                        chatsToOpen[0].second,
                        -1L,
                        -1L
                    )
                )
            )
        } else {
            startActivity(mainActivity)
        }
    }

    companion object {
        private const val KEY_EVENT_IDS = "key_event_ids"

        /**
         * The condition key under which VisibilityController tracks whether the selection is
         * non-empty.
         */
        private const val ACTION_BUTTON_VISIBILITY_KEY = "selected_is_not_empty"

        /**
         * This is the entry point. The ids are packed into a LongArray extra that onCreate reads
         * back under KEY_EVENT_IDS.
         */
        fun start(context: Context, eventIds: Collection<Long>) {
            context.startActivity(
                Intent(
                    context,
                    ForwardActivity::class.java
                ).apply {
                    putExtra(KEY_EVENT_IDS, eventIds.toLongArray())
                }
            )
        }
    }
}
