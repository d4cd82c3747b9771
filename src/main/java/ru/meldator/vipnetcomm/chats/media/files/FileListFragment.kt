/*
 * Shows a chat's file attachments in a scrolling list, asks a presenter for more rows as the user
 * nears either end, and filters the list by a search query. The presenter pushes each new list
 * into submitFileList, which replaces the adapter's items and shows a placeholder when nothing
 * matches. Selected rows are kept in selectedIds, which the adapter reads through
 * SelectionControllerImpl and which clicks and long clicks change through handleSelection. The
 * first selection starts an action mode whose ActionsCallback uses the same map to open, share,
 * save or delete the chosen files, and ending that mode clears the selection. The presenter is
 * created in onCreate, resumed and paused with the fragment, and destroyed in onDestroy.
 */
package ru.meldator.vipnetcomm.chats.media.files

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.activity_requests.withPermissions
import ru.meldator.vipnetcomm.application.ApplicationScope
import ru.meldator.vipnetcomm.chats.DeleteMessageConfirmDialog
import ru.meldator.vipnetcomm.chats.FileProviderHelper
import ru.meldator.vipnetcomm.chats.isDeleteForAllAvailable
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.save_file.Saver
import ru.meldator.vipnetcomm.main.MainActivity

/**
 * Receives file lists from the presenter as a FileListView and the delete dialog's answer as a
 * DeleteMessageConfirmListener.
 */
class FileListFragment : Fragment(), FileListView, DeleteMessageConfirmDialog.DeleteMessageConfirmListener {

    companion object {
        private const val KEY_CHAT_ID = "chatId"
        private const val KEY_IS_GROUP_CHAT = "isGroupChat"
        /**
         * Passed to the presenter and also sets the paging threshold: integer division makes
         * PAGE_SIZE / 2 equal 7, so loading starts within 7 rows of either end.
         */
        private const val PAGE_SIZE = 15

        /**
         * The bundle is read back in onCreate; a fragment built without it keeps chatId -1 and
         * isGroupChat false.
         */
        fun construct(chatId: Long, isGroupChat: Boolean): FileListFragment {
            return FileListFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_CHAT_ID, chatId)
                    putBoolean(KEY_IS_GROUP_CHAT, isGroupChat)
                }
            }
        }
    }

    /**
     * retainInstance keeps this instance, and with it the presenter, the selection and
     * savedSearchText, across configuration changes; setHasOptionsMenu is needed for
     * onCreateOptionsMenu to be called.
     */
    init {
        retainInstance = true
        setHasOptionsMenu(true)
    }

    private lateinit var fileListView: RecyclerView
    private lateinit var notFoundPlaceholder: View
    private lateinit var presenter: FileListPresenter
    private val adapter = FileListAdapter(SelectionControllerImpl())
    private var chatId = -1L
    private var isGroupChat = false
    /**
     * Holds the last typed query so a recreated menu can reopen the search field with the same
     * text.
     */
    private var savedSearchText: String = ""
    private val actionsCallback = ActionsCallback()

    /**
     * Keyed by event id and attachment id together, so two attachments sharing an event id are
     * selected separately; the ListItem values supply the file path and mime type for sharing and
     * saving.
     */
    private val selectedIds = mutableMapOf<Pair<Long, Long>, ListItem>()

    private fun evPair(eventId: Long, attachId: Long): Pair<Long, Long> = eventId to attachId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            chatId = getLong(KEY_CHAT_ID)
            isGroupChat = getBoolean(KEY_IS_GROUP_CHAT)
        }
        // context is attached by onCreate, so the forced unwrap holds here.
        presenter = CoreFileListPresenter(context!!, chatId, this, PAGE_SIZE)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        menu.findItem(R.id.search).let { searchItem ->
            (searchItem.actionView as? androidx.appcompat.widget.SearchView)?.let { searchView ->
                searchView.queryHint = getString(R.string.search)
                // Forces the search view to full width after every layout; takeIf skips the
                // assignment when the width is already MATCH_PARENT.
                searchView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> v.layoutParams?.takeIf { it.width != ViewGroup.LayoutParams.MATCH_PARENT }?.width = ViewGroup.LayoutParams.MATCH_PARENT }
                // Reopens the search field only when a query was saved, so an empty query leaves
                // it collapsed.
                if (savedSearchText.isNotEmpty()) searchItem.expandActionView()
                searchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String): Boolean {
                        // Every change, including clearing the text, is saved and sent to the
                        // presenter; search runs as the user types.
                        savedSearchText = newText
                        presenter.submitSearch(newText)
                        return true
                    }

                    // Returning false leaves submit to the SearchView's default handling, since
                    // the query was already applied on change.
                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }
                })
                // Set after the listener is attached, with submit false, so the restored text
                // reaches the presenter the same way typed text does.
                if (savedSearchText.isNotEmpty()) searchView.setQuery(savedSearchText, false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_media_file_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fileListView = view.findViewById(R.id.fileListView)
        notFoundPlaceholder = view.findViewById(R.id.notFoundPlaceholder)
        (fileListView.itemAnimator as? SimpleItemAnimator)?.apply {
            // Without change animations, a row redrawn by notifyChanged after a selection toggle
            // is updated in place and does not cross-fade.
            supportsChangeAnimations = false
        }
        val layoutManager = LinearLayoutManager(context)
        fileListView.layoutManager = layoutManager
        fileListView.adapter = adapter
        fileListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Negative dy means scrolling toward the top; any other value, zero included,
                // takes the bottom branch.
                if (dy < 0) {
                    val position = layoutManager.findFirstVisibleItemPosition()
                    // With the threshold of 7, first visible position 6 loads older rows and
                    // position 7 does not; -1 means no rows are laid out.
                    if (position != -1 && position < PAGE_SIZE / 2) { //near to top
                        // The listener is removed while a page loads so further scroll events
                        // cannot start overlapping loads; it is added back 100 ms after the
                        // presenter's callback.
                        fileListView.removeOnScrollListener(this)
                        presenter.loadTop {
                            fileListView.postDelayed({
                                fileListView?.addOnScrollListener(this)
                            }, 100)
                        }
                    }
                } else {
                    val position = layoutManager.findLastVisibleItemPosition()
                    // For example, with 40 items and last visible position 34, 40 - 34 = 6 is
                    // below 7, so the next page is requested.
                    if (position != -1 && adapter.itemCount - position < PAGE_SIZE / 2) { //near to end
                        fileListView.removeOnScrollListener(this)
                        presenter.loadBottom {
                            fileListView.postDelayed({
                                fileListView?.addOnScrollListener(this)
                            }, 100)
                        }
                    }
                }
            }
        })
        fileListView.addItemDecoration(StickyDateHeaderDecoration(context!!))
    }

    override fun onResume() {
        super.onResume()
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

    override fun submitFileList(list: List<ListItem>) {
        // The list replaces the adapter's items as a whole; an empty result, such as a search with
        // no matches, shows the placeholder.
        adapter.items = list
        notFoundPlaceholder.isVisible = list.isEmpty()
    }

    override fun onDeleteMessageConfirmed(eventIds: LongArray, forAllUsers: Boolean) {
        // The dialog's choice picks between deleting for every participant and deleting only on
        // this device.
        if (forAllUsers) {
            presenter.deleteMessagesForAll(eventIds.toList())
        } else {
            presenter.deleteMessagesLocal(eventIds.toList())
        }
    }

    /**
     * Toggles one row. Going from 0 to 1 selected starts the action mode and going back to 0
     * finishes it; any other change invalidates the mode so its title and menu update.
     */
    private fun handleSelection(listItem: ListItem) {
        val evPair = evPair(listItem.eventId, listItem.attachId)
        if (selectedIds.containsKey(evPair)) {
            selectedIds.remove(evPair)
            if (selectedIds.isEmpty()) actionsCallback.finish()
            else actionsCallback.invalidate()
        } else {
            selectedIds[evPair] = listItem
            if (selectedIds.size == 1) {
                (activity as? AppCompatActivity)?.startSupportActionMode(actionsCallback)
            } else actionsCallback.invalidate()
        }
        // Called after the map changes so the rebound row reads the new state through isSelected.
        adapter.notifyChanged(evPair.first, evPair.second)
    }

    private fun clearSelection() {
        // Keys are copied before clearing so the old rows can still be notified, and they rebind
        // with the map already empty.
        val selectedCopy = HashSet(selectedIds.keys)
        selectedIds.clear()
        selectedCopy.forEach { adapter.notifyChanged(it.first, it.second) }
    }

    private fun isSelectionActive(): Boolean = selectedIds.size > 0

    inner class ActionsCallback : ActionMode.Callback {

        /**
         * Null while no action mode is open, so invalidate and finish do nothing then.
         */
        private var am: ActionMode? = null
        private lateinit var gotoItem: MenuItem
        private lateinit var shareItem: MenuItem
        private lateinit var saveToDownloads: MenuItem
        private lateinit var deleteItem: MenuItem

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            am = mode
            mode.menuInflater.inflate(R.menu.files_menu, menu)
            gotoItem = menu.findItem(R.id.go_to_msg)
            shareItem = menu.findItem(R.id.share)
            saveToDownloads = menu.findItem(R.id.save_to_downloads)
            deleteItem = menu.findItem(R.id.delete).apply { this.isVisible = true }
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The title is the selection count, for example "3"; go-to-message is offered only
            // when exactly one row is selected.
            mode.title = selectedIds.size.toString()
            gotoItem.isVisible = selectedIds.size == 1
            shareItem.isVisible = true
            saveToDownloads.isVisible = true
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            clearSelection()
            am = null
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete -> {
                    // A set removes repeated event ids when several selected attachments share one
                    // event.
                    val eventIds = selectedIds.map { it.key.first }.toSet()
                    // The async result decides whether the dialog offers deleting for all;
                    // eventIds is captured before mode.finish() below clears the selection.
                    isDeleteForAllAvailable(context!!, chatId, eventIds)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { b ->
                            childFragmentManager.beginTransaction()
                                .add(DeleteMessageConfirmDialog.create(eventIds.toLongArray(), b), null)
                                .commitAllowingStateLoss()
                        }
                }
                R.id.go_to_msg -> {
                    // Only reachable with exactly one selection, so the first key is the selected
                    // one.
                    val eventId = selectedIds.keys.first().first
                    val groupType = if (isGroupChat) ChatType.GROUP else ChatType.P2P
                    val ctx = context!!
                    val firstIntent = ChatActivity.intent(ctx, chatId, groupType, focusEventId = eventId)
                    val secondIntent = Intent(ctx, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    firstIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    secondIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The main activity is started first and the chat second, so the chat opens on
                    // top with the main screen beneath it.
                    ContextCompat.startActivities(ctx, arrayOf(secondIntent, firstIntent))
                }
                R.id.save_to_downloads -> {
                    context?.let { ctx ->
                        val dataToSave = selectedIds.values.map {
                            // The list is built at click time, before the mode finishes and the
                            // selection is cleared.
                            Saver.FileForSave(File(it.filePath), it.mimeType)
                        }
                        this@FileListFragment.withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            // Runs on the application scope with the IO dispatcher, so the save
                            // does not depend on this fragment; the toast switches back to the
                            // main thread.
                            ApplicationScope.launch(Dispatchers.IO) {
                                val result = if (Saver.saveToDownloads(ctx, dataToSave)) R.string.save_to_downloads_completed else R.string.error_unknown
                                withContext(Dispatchers.Main) { Toast.makeText(ctx, result, Toast.LENGTH_LONG).show() }
                            }
                        }
                    }
                }
                R.id.share -> {
                    val files = selectedIds.values.asSequence().map {
                        // Each file is exposed as a provider URI paired with its mime type.
                        Pair(FileProviderHelper.getUri(context, File(it.filePath)), it.mimeType)
                    }.toList()
                    val intent = Intent()
                    if (files.size == 1) {
                        intent.apply {
                            type = files[0].second
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_STREAM, files[0].first)
                        }
                    } else {
                        intent.apply {
                            type = "*/*"
                            action = Intent.ACTION_SEND_MULTIPLE
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { it.first }))
                        }
                    }
                    // Lets the receiving app read the shared URIs.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context!!.startActivity(Intent.createChooser(intent, getString(R.string.menu_item_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            // Every action ends the mode, which clears the selection through onDestroyActionMode.
            mode.finish()
            return true
        }

        fun invalidate() = am?.invalidate()
        fun finish() = am?.finish()
    }

    inner class SelectionControllerImpl : SelectionController {
        /**
         * A plain click toggles selection only while a selection exists; otherwise it returns
         * false and leaves the click to the caller.
         */
        override fun consumeClick(listItem: ListItem): Boolean {
            val active = isSelectionActive()
            if (active) handleSelection(listItem)
            return active
        }

        /**
         * A long click always toggles selection, so it starts selection mode when nothing is
         * selected yet.
         */
        override fun consumeLongClick(listItem: ListItem): Boolean {
            handleSelection(listItem)
            return true
        }

        override fun isSelected(eventId: Long, attachId: Long): Boolean {
            return selectedIds.containsKey(evPair(eventId, attachId))
        }
    }
}
