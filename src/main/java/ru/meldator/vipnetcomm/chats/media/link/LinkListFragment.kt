/*
 * Shows a chat's links as a paged, searchable list and lets the user select entries to jump to,
 * copy, share or delete them. The presenter supplies data through submitLinkList; scrolling near
 * either end asks it for more pages, and typing in the search box sends each query to it.
 * Selection state lives in selectedIds, which the adapter reads through selectionController, and
 * ActionsCallback turns a non-empty selection into a contextual action bar. Because the instance
 * is retained, the selection, search text and presenter survive configuration changes, and the
 * presenter is only destroyed with the fragment.
 */
package ru.meldator.vipnetcomm.chats.media.link

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.isDeleteForAllAvailable
import ru.meldator.vipnetcomm.chats.DeleteMessageConfirmDialog
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.main.MainActivity

class LinkListFragment : Fragment(), LinkListView, DeleteMessageConfirmDialog.DeleteMessageConfirmListener {
    private var isGroupChat = false

    init {
        // Keeping the instance across rotation means onCreate and onDestroy run once per fragment,
        // so the presenter and selectedIds are not rebuilt when the view is recreated.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    private lateinit var presenter: LinkListPresenter
    private val actionsCallback = ActionsCallback()
    /**
     * Keyed by (eventId, attachId), so one message with several links can have each link selected
     * separately.
     */
    private val selectedIds = mutableMapOf<Pair<Long, Long>, LinkListItem>()
    private val selectionController: SelectionController = object : SelectionController {
        // A long click always consumes the event and toggles the item, which starts selection mode
        // when nothing was selected yet.
        override fun consumeLongClick(fileListItem: LinkListItem) = true.also { handleSelection(fileListItem) }
        override fun isSelected(eventId: Long, attachId: Long) = selectedIds.containsKey(eventId to attachId)
        // A plain click is consumed only while a selection exists, where it toggles the item;
        // otherwise it returns false and the click goes on to the adapter's default handling.
        override fun consumeClick(fileListItem: LinkListItem) = isSelectionActive().also {
            if (it) {
                handleSelection(fileListItem)
            }
        }
    }
    /**
     * Stays -1 if the fragment was created without arguments, that is, not through construct.
     */
    private var chatId: Long = -1

    val adapter = FileListAdapter(selectionController)
    private var savedSearchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            chatId = getLong(KEY_CHAT_ID)
            isGroupChat = getBoolean(KEY_IS_GROUP_CHAT)
        }
        // Each page holds PAGE_SIZE (15) items.
        presenter = CoreLinkListPresenter(context!!, chatId, this, PAGE_SIZE)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        val searchItem = menu.findItem(R.id.search)
        (searchItem.actionView as? SearchView)?.apply {
            queryHint = getString(R.string.search)
            // The SearchView may lay itself out narrower than the bar, so each layout pass widens
            // it back to MATCH_PARENT; the check avoids reassigning when it is already full width.
            addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> v.layoutParams?.takeIf { it.width != ViewGroup.LayoutParams.MATCH_PARENT }?.width = ViewGroup.LayoutParams.MATCH_PARENT }
            if (savedSearchText.isNotEmpty()) {
                // Expansion happens before the query listener is attached, so any text reset
                // during expansion does not overwrite savedSearchText.
                searchItem.expandActionView()
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to SearchView's default behaviour; filtering
                // already happens on every text change.
                override fun onQueryTextSubmit(query: String?) = false
                override fun onQueryTextChange(newText: String): Boolean {
                    savedSearchText = newText
                    presenter.submitSearch(newText)
                    return true
                }
            })
            if (savedSearchText.isNotEmpty()) {
                // Restoring the text after the listener is set fires onQueryTextChange, which
                // resubmits the saved query to the presenter for the recreated menu.
                setQuery(savedSearchText, false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_media_link_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.fileListView).let {
            (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            it.layoutManager = manager
            it.adapter = adapter
            // Loads more items near either end; the listener is detached while a page is loading
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Negative dy means scrolling toward the top; dy of 0 falls into the bottom
                    // check.
                    if (dy < 0) {
                        val firstVisiblePosition = manager.findFirstVisibleItemPosition()
                        if (firstVisiblePosition != RecyclerView.NO_POSITION && firstVisiblePosition < 7) {
                            // Removing the listener stops repeated load requests while a page is
                            // in flight, and it is re-added 100 ms after the presenter's
                            // completion callback runs.
                            this@LinkListFragment.view!!.findViewById<RecyclerView>(R.id.fileListView).removeOnScrollListener(this)
                            presenter.loadTop {
                                this@LinkListFragment.view!!.findViewById<RecyclerView>(R.id.fileListView).postDelayed({ this@LinkListFragment.view!!.findViewById<RecyclerView>(R.id.fileListView)?.addOnScrollListener(this) }, 100)
                            }
                        }
                    } else {
                        val lastVisiblePosition = manager.findLastVisibleItemPosition()
                        // For example, with 40 items and the last visible position at 35, 40 - 35
                        // = 5 is under 7, so the next page is requested.
                        if (lastVisiblePosition != RecyclerView.NO_POSITION && adapter.itemCount - lastVisiblePosition < 7) {
                            this@LinkListFragment.view!!.findViewById<RecyclerView>(R.id.fileListView).removeOnScrollListener(this)
                            presenter.loadBottom {
                                this@LinkListFragment.view!!.findViewById<RecyclerView>(R.id.fileListView).postDelayed({ this@LinkListFragment.view!!.findViewById<RecyclerView>(R.id.fileListView)?.addOnScrollListener(this) }, 100)
                            }
                        }
                    }
                }
            })
            it.addItemDecoration(StickyDateHeaderDecoration(context!!))
        }
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle calls are forwarded so the presenter can start and stop its work with the
        // visible fragment.
        presenter.resume()
    }

    override fun onPause() {
        presenter.pause()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun submitLinkList(linkList: List<LinkListItem>) {
        adapter.items = linkList
        // The placeholder is shown only when the list, including a search result, is empty.
        view!!.findViewById<View>(R.id.notFoundPlaceholder).visibility = if (linkList.isNotEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Called by DeleteMessageConfirmDialog once the user confirms, with the event ids passed when
     * the dialog was created.
     */
    override fun onDeleteMessageConfirmed(eventIds: LongArray, forAllUsers: Boolean) {
        if (forAllUsers) {
            presenter.deleteMessagesForAll(eventIds.toList())
        } else {
            presenter.deleteMessagesLocal(eventIds.toList())
        }
    }

    /**
     * Toggles one item. Adding the first item starts the action mode and removing the last one
     * finishes it; any other change invalidates the mode so its title and item visibility are
     * recomputed.
     */
    private fun handleSelection(fileListItem: LinkListItem) {
        val idpair = fileListItem.eventId to fileListItem.attachId
        if (selectedIds.containsKey(idpair)) {
            selectedIds -= idpair
            if (selectedIds.isEmpty()) {
                actionsCallback.finish()
            } else {
                actionsCallback.invalidate()
            }
        } else {
            selectedIds[idpair] = fileListItem
            if (selectedIds.size == 1) {
                val appCompatActivity = activity as? AppCompatActivity
                appCompatActivity?.startSupportActionMode(actionsCallback)
            } else {
                actionsCallback.invalidate()
            }
        }
        // Redraws only the toggled row so it reflects its new selected state.
        adapter.notifyChanged(idpair.first, idpair.second)
    }

    private fun clearSelection() {
        // The keys are copied before clearing so the rows that were selected can still be redrawn
        // as unselected.
        val oldIds = selectedIds.keys.toSet()
        selectedIds.clear()
        for (id in oldIds) {
            adapter.notifyChanged(id.first, id.second)
        }
    }

    private fun isSelectionActive() = selectedIds.isNotEmpty()

    companion object {
        private const val PAGE_SIZE = 15
        private const val KEY_CHAT_ID = "chatId"
        private const val KEY_IS_GROUP_CHAT = "isGroupChat"

        // Packs the chat id and chat kind into arguments, which onCreate reads back.
        fun construct(chatId: Long, isGroupChat: Boolean): LinkListFragment {
            val fragment = LinkListFragment()
            Bundle().apply {
                putLong(KEY_CHAT_ID, chatId)
                putBoolean(KEY_IS_GROUP_CHAT, isGroupChat)
                fragment.arguments = this
            }
            return fragment
        }
    }

    /**
     * Contextual action bar for the current selection; every action finishes the mode, and
     * finishing clears the selection.
     */
    private inner class ActionsCallback : ActionMode.Callback {
        private lateinit var copyItem: MenuItem
        private lateinit var shareItem: MenuItem
        private lateinit var deleteItem: MenuItem
        private lateinit var gotoItem: MenuItem
        private var actionMode: ActionMode? = null

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            actionMode = mode
            mode.menuInflater.inflate(R.menu.files_menu, menu)
            gotoItem = menu.findItem(R.id.go_to_msg)
            copyItem = menu.findItem(R.id.copy)
            shareItem = menu.findItem(R.id.share)
            // Delete is always shown once the mode is created, whatever the selection size.
            deleteItem = menu.findItem(R.id.delete).apply { isVisible = true }
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.title = selectedIds.size.toString()
            // Going to a message and copying act on a single entry, so they are shown only when
            // exactly one item is selected.
            gotoItem.isVisible = selectedIds.size == 1
            copyItem.isVisible = selectedIds.size == 1
            shareItem.isVisible = true
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            // Runs for any exit from the mode, such as the back button, mode.finish or the last
            // item being deselected, so selectedIds never outlives the action bar.
            clearSelection()
            actionMode = null
        }

        /**
         * Every item click is consumed, and the mode is finished after the chosen action has read
         * selectedIds.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true.also {
            when (item.itemId) {
                R.id.go_to_msg -> {
                    // Only one item is selected here, so its event id is the message to focus.
                    val eventId = selectedIds.keys.first().first
                    val chatType = if (isGroupChat) ChatType.GROUP else ChatType.P2P
                    val intent = ChatActivity.intent(context!!, chatId, chatType, focusEventId = eventId)
                    val mainActivityIntent = Intent(context!!, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // MainActivity is placed under the chat so that navigating back from the chat
                    // returns to the main screen instead of the previous task.
                    ContextCompat.startActivities(context!!, arrayOf(mainActivityIntent, intent))
                }
                R.id.copy -> {
                    (context!!.getSystemService(ClipboardManager::class.java))?.setPrimaryClip(ClipData.newPlainText("", selectedIds.values.firstOrNull()?.url ?: ""))
                }
                R.id.delete -> {
                    // Ids are collapsed to distinct events: selecting (5,1), (5,2) and (8,1)
                    // deletes messages {5, 8}.
                    val messageIds = selectedIds.keys.map { it.first }.toSet()
                    // The dialog needs to know whether deleting for everyone is allowed, which is
                    // resolved asynchronously; the result may arrive after state is saved, hence
                    // commitAllowingStateLoss.
                    isDeleteForAllAvailable(context!!, chatId, messageIds).observeOn(AndroidSchedulers.mainThread()).subscribe { isAvailable ->
                        childFragmentManager.beginTransaction().add(DeleteMessageConfirmDialog.create(messageIds.toLongArray(), isAvailable), null).commitAllowingStateLoss()
                    }
                }
                R.id.share -> {
                    // URLs are shared as stored, one per line.
                    val urlsRaw = selectedIds.values.asSequence().map {
                        it.url
                    }.toList()
                    ShareCompat.IntentBuilder.from(activity!!).setType("text/plain").setText(urlsRaw.joinToString("\n")).startChooser()
                }
            }
            mode.finish()
        }

        /**
         * Both helpers do nothing when no action mode is active.
         */
        fun invalidate() = actionMode?.invalidate()

        fun finish() = actionMode?.finish()
    }

}
