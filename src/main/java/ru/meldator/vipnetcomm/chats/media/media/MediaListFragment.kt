/*
 * Shows a chat's media attachments in a grid and lets the user select some of them to act on. A
 * presenter loads the items and pushes each new list back through submitFileList; a scroll
 * listener asks it for more items when the user nears either end of the grid. A long click starts
 * a selection held in selectedIds, keyed by (eventId, attachId). An action mode then offers
 * delete, go to message, save and share, and closing that mode clears the selection. An exit
 * shared-element callback links transition names to visible grid cells found by tag, and clips
 * their snapshots to the part that is on screen.
 */
package ru.meldator.vipnetcomm.chats.media.media

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import ru.meldator.vipnetcomm.ui_common.view.getLocalVisibleRect

class MediaListFragment : Fragment(), MediaListView, DeleteMessageConfirmDialog.DeleteMessageConfirmListener {
    /**
     * Stays -1 until onCreate reads it from the arguments; the presenter, the adapter and every
     * action use it.
     */
    private var chatId: Long = -1
    private var isGroupChat: Boolean = false
    private lateinit var fileListView: RecyclerView
    private lateinit var notFoundPlaceholder: View
    private lateinit var presenter: MediaListPresenter
    private var layoutSpanCount: Int = 0
    /**
     * onCreate replaces this with PAGE_SIZE_VERTICAL times the span count, so a span count of 3
     * gives 30. The paging thresholds use half of that value.
     */
    private var pageSize = PAGE_SIZE_VERTICAL
    private lateinit var adapter: MediaListAdapter

    init {
        // With a retained instance, onCreate runs only once, so the presenter and the selection
        // outlive configuration changes. onCreateView still runs again each time.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            chatId = it.getLong(KEY_CHAT_ID)
            isGroupChat = it.getBoolean(KEY_IS_GROUP_CHAT)
        }
        layoutSpanCount = resources.getInteger(R.integer.media_span_count)
        pageSize = PAGE_SIZE_VERTICAL * layoutSpanCount
        // Requires an attached context; the presenter gets chatId, this view and pageSize once for
        // the fragment's whole life.
        presenter = CoreMediaListPresenter(context!!, chatId, this, pageSize)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read again here because of the retained instance: after a rotation the grid may use a
        // new span count, while pageSize keeps the value computed in the first onCreate.
        layoutSpanCount = resources.getInteger(R.integer.media_span_count)

        val root = inflater.inflate(R.layout.fragment_media_media_list, container, false)
        with(activity) {
            this?.window?.sharedElementExitTransition = null
            // For each name, the callback drops the default mapping and uses the view in this
            // fragment tagged with that name. It does so only if that view is visible, so names
            // without a visible cell drop out of the transition.
            this?.setExitSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
                    for (name in names) {
                        sharedElements.remove(name)
                        // `view` here is the fragment's root view, because the activity in the
                        // `with` block has no such property.
                        val itemView = view?.findViewWithTag<View>(name)?.takeIf { it.visibility == View.VISIBLE }
                        itemView?.let {
                            sharedElements[name] = it
                        }
                    }
                }

                // Each rejected element slides right by its own width while it fades to
                // transparent.
                override fun onRejectSharedElements(rejectedSharedElements: MutableList<View>) {
                    rejectedSharedElements.forEach { sharedElement ->
                        sharedElement.animate()
                                .translationX(sharedElement.width.toFloat())
                                .alpha(0f)
                                .start()
                    }
                }

                // The clipBounds set here stay on the view until onSharedElementEnd resets them to
                // null. The bundle carries both the default snapshot and the visible rect.
                override fun onCaptureSharedElementSnapshot(sharedElement: View, viewToGlobalMatrix: Matrix, screenBounds: RectF): Parcelable? {

                    val visibleRect = sharedElement.getLocalVisibleRect()
                    sharedElement.clipBounds = visibleRect
                    val snapshot = Bundle().apply {
                        putParcelable("snapshot_base", super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds))
                        putParcelable("snapshot_visible_rect", visibleRect)
                    }
                    return snapshot
                }

                override fun onSharedElementEnd(sharedElementNames: MutableList<String>?, sharedElements: MutableList<View>?, sharedElementSnapshots: MutableList<View>?) {
                    super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots)
                    sharedElements?.forEach {
                        it.clipBounds = null
                    }
                }
            })
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fileListView = view.findViewById(R.id.fileListView)
        notFoundPlaceholder = view.findViewById(R.id.notFoundPlaceholder)

        // With no item animator, selection toggles made through notifyChanged redraw without
        // change animations.
        fileListView.itemAnimator = null
        val layoutManager = GridLayoutManager(context, layoutSpanCount)
        fileListView.layoutManager = layoutManager
        fileListView.adapter = MediaListAdapter(chatId, selectionController).also { adapter = it }

        // The listener removes itself before each load and is re-added 100 ms after the
        // presenter's completion callback, so scrolling during a load cannot start another one.
        // Scrolling up triggers a load when the first visible position is below pageSize / 2: with
        // pageSize 30, position 14 loads and position 15 does not.
        val pagingScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0) {
                    val firstVip = layoutManager.findFirstVisibleItemPosition()
                    if (firstVip != RecyclerView.NO_POSITION && firstVip < (pageSize / 2)) {
                        fileListView.removeOnScrollListener(this)
                        presenter.loadTop {
                            fileListView.postDelayed({
                                fileListView?.addOnScrollListener(this)
                            }, 100)
                        }
                    }
                } else {
                    // Any dy of zero or more takes this branch. With 100 items and pageSize 30, a
                    // last visible position of 86 leaves 14, which is below 15, so loadBottom
                    // runs.
                    val lastVip = layoutManager.findLastVisibleItemPosition()
                    if (lastVip != RecyclerView.NO_POSITION && (adapter.itemCount - lastVip) < (pageSize / 2)) {
                        fileListView.removeOnScrollListener(this)
                        presenter.loadBottom(layoutSpanCount) {
                            fileListView.postDelayed({
                                fileListView?.addOnScrollListener(this)
                            }, 100)
                        }
                    }
                }
            }
        }
        fileListView.addOnScrollListener(pagingScrollListener)
        fileListView.addItemDecoration(GridSpaceItemDecoration(context!!.resources.getDimensionPixelSize(R.dimen.media_grid_space)))

        val stickyHeaderDecoration = StickyDateHeaderDecoration(context!!)
        fileListView.addItemDecoration(stickyHeaderDecoration)

        // When scrolling goes idle, the animator waits 800 ms and then fades the header alpha from
        // 1 to 0 over 300 ms, invalidating each frame so the decoration repaints. Any other state
        // restores alpha 1. Because end() jumps the animator to its final value 0, the alpha must
        // be reset after that call.
        fileListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private val HIDE_DELAY: Long = 800
            private val HIDE_DURATION: Long = 300
            private val animator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = HIDE_DURATION
                startDelay = HIDE_DELAY
                interpolator = LinearInterpolator()
                addUpdateListener {
                    val value = it.animatedValue as Float
                    stickyHeaderDecoration.alpha = value
                    fileListView?.invalidate()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    animator.start()
                } else {
                    if (animator.isStarted) animator.end()
                    stickyHeaderDecoration.alpha = 1f
                }
            }
        })
    }

    /**
     * A single callback instance serves every action mode this fragment starts.
     */
    private val actionsCallback = ActionsCallback()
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

    /**
     * Replaces the adapter's items as a whole; the placeholder is shown only for an empty list.
     */
    override fun submitFileList(mediaList: List<MediaListItem>) {
        adapter.items = mediaList
        notFoundPlaceholder.visibility = if (mediaList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Adds no items even though setHasOptionsMenu(true) is set in init.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * The dialog reports which way to delete, and the presenter does the deletion.
     */
    override fun onDeleteMessageConfirmed(eventIds: LongArray, forAllUsers: Boolean) {
        if (forAllUsers) {
            presenter.deleteMessagesForAll(eventIds.toList())
        } else {
            presenter.deleteMessagesLocal(eventIds.toList())
        }
    }

    /**
     * (eventId, attachId) to selected item
     */
    private val selectedIds = mutableMapOf<Pair<Long, Long>, MediaListItem>()

    /**
     * Toggles one item. The first added item starts the action mode, and removing the last one
     * finishes it, which clears the selection through onDestroyActionMode. Other changes
     * invalidate the mode so its title and items refresh. Finally the adapter redraws that cell.
     */
    private fun handleSelection(item: MediaListItem) {
        val itemKey = item.eventId to item.attachId
        if (selectedIds.contains(itemKey)) {
            selectedIds.remove(itemKey)
            if (selectedIds.isEmpty()) actionsCallback.finish() else actionsCallback.invalidate()
        } else {
            selectedIds[itemKey] = item
            if (selectedIds.size == 1)
                (activity as? AppCompatActivity)?.startSupportActionMode(actionsCallback)
            else
                actionsCallback.invalidate()
        }
        adapter.notifyChanged(itemKey.first, itemKey.second)
    }

    private fun clearSelection() {
        // The keys are copied first because `keys` is a live view that clear() would empty, which
        // would leave no cells to notify.
        val clearedKeys = HashSet(selectedIds.keys)
        selectedIds.clear()
        clearedKeys.forEach {
            adapter.notifyChanged(it.first, it.second)
        }
    }

    private fun isSelectionActive(): Boolean {
        return selectedIds.isNotEmpty()
    }

    inner class ActionsCallback : ActionMode.Callback {
        private var actionMode: ActionMode? = null
        private lateinit var deleteItem: MenuItem
        private lateinit var gotoItem: MenuItem
        private lateinit var saveToDownloads: MenuItem
        private lateinit var saveToGallery: MenuItem
        private lateinit var shareItem: MenuItem

        /**
         * The menu items are looked up once here; they are lateinit, so onPrepareActionMode
         * depends on this having run first.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            actionMode = mode
            mode.menuInflater.inflate(R.menu.files_menu, menu)
            gotoItem = menu.findItem(R.id.go_to_msg)
            shareItem = menu.findItem(R.id.share)
            saveToGallery = menu.findItem(R.id.save_to_gallery)
            saveToDownloads = menu.findItem(R.id.save_to_downloads)
            deleteItem = menu.findItem(R.id.delete).apply {
                isVisible = true
            }
            return true
        }

        /**
         * Example: with three items selected and one of them not loaded, the title is "3", go-to
         * is hidden, and share and both saves are hidden, while delete stays visible.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.title = selectedIds.size.toString()
            val selectedCount = selectedIds.size
            gotoItem.isVisible = selectedCount == 1
            val allLoaded = selectedIds.values.all { it.isFileLoaded }
            shareItem.isVisible = allLoaded
            saveToGallery.isVisible = allLoaded
            saveToDownloads.isVisible = allLoaded
            return true
        }

        /**
         * Every way the mode ends clears the selection and redraws the affected cells; a null
         * actionMode makes invalidate and finish do nothing.
         */
        override fun onDestroyActionMode(mode: ActionMode?) {
            clearSelection()
            actionMode = null
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete -> {
                    // Keeps distinct event ids only, so the keys (5,1), (5,2) and (7,1) give {5,
                    // 7}. This happens before mode.finish() below clears the selection.
                    val ids = selectedIds.keys.map { it.first }.toSet()
                    // The check finishes later, on the main thread, after the selection has been
                    // cleared. The dialog therefore uses the ids captured above, and its commit
                    // allows state loss.
                    isDeleteForAllAvailable(context!!, chatId, selectedIds.keys.map { it.first }.toSet())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { deleteForAllAvailable ->
                                childFragmentManager.beginTransaction().add(DeleteMessageConfirmDialog.create(ids.toLongArray(), deleteForAllAvailable), null).commitAllowingStateLoss()
                            }
                }
                R.id.go_to_msg -> {
                    // Reached only with exactly one item selected, because go-to is hidden
                    // otherwise.
                    val eventId = selectedIds.keys.first().first
                    val type = if (isGroupChat) ChatType.GROUP else ChatType.P2P
                    val firstTask = ChatActivity.intent(context!!, chatId, type, focusEventId = eventId)
                    val secondTask = Intent(context!!, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    firstTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    secondTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Starts MainActivity with CLEAR_TOP and then ChatActivity above it, focused
                    // on the selected event.
                    ContextCompat.startActivities(context!!, arrayOf(secondTask, firstTask))
                }
                R.id.save_to_downloads, R.id.save_to_gallery -> {
                    val ctx = context!!
                    // The files are captured now because the permission block may run after
                    // mode.finish() has emptied selectedIds.
                    val files = selectedIds.values.map { Saver.FileForSave(File(it.filePath), it.mimeType) }
                    this@MediaListFragment.withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        // Pairs the save function with its success message, chosen by the tapped
                        // item.
                        val (saver, text) = if (item.itemId == R.id.save_to_gallery) {
                            { Saver.saveMedia(ctx, files) } to R.string.save_to_gallery_completed
                        } else {
                            { Saver.saveToDownloads(ctx, files) } to R.string.save_to_downloads_completed
                        }

                        // Runs on IO in ApplicationScope, so the save does not depend on the
                        // fragment; the toast uses the captured ctx on Main.
                        ApplicationScope.launch(Dispatchers.IO) {
                            // A false result from the saver shows the generic error instead of the
                            // success message.
                            val textResId = if (saver.invoke()) text else R.string.error_unknown
                            withContext(Dispatchers.Main) {
                                Toast.makeText(ctx, textResId, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                R.id.share -> {
                    // Filters to loaded files again, although the share item is visible only when
                    // every selected item is loaded.
                    val files = selectedIds.values.asSequence().filter { it.isFileLoaded }.map {
                        FileProviderHelper.getUri(context, File(it.filePath)) to it.mimeType
                    }.toList()
                    val shareIntent = Intent().apply {
                        if (files.size == 1) {
                            type = files[0].second
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_STREAM, files[0].first)
                        } else {
                            type = "*/*"
                            action = Intent.ACTION_SEND_MULTIPLE
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { it.first }))
                        }
                        // Lets the receiving app read the FileProvider URIs.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    context!!.startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_item_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

                }
            }
            // Every action ends the mode, so the selection is cleared right after the click.
            mode.finish()
            return true
        }

        fun invalidate() {
            actionMode?.invalidate()
        }

        fun finish() {
            actionMode?.finish()
        }

    }

    /**
     * A plain click is consumed only while a selection is active, and then it toggles the item. A
     * long click always toggles and is consumed. The adapter calls isSelected when it draws a
     * cell.
     */
    private val selectionController = object : SelectionController {
        override fun consumeClick(item: MediaListItem): Boolean {
            val selectionActive = isSelectionActive()
            if (selectionActive) {
                handleSelection(item)
            }
            return selectionActive
        }

        override fun consumeLongClick(item: MediaListItem): Boolean {
            handleSelection(item)
            return true
        }

        override fun isSelected(eventId: Long, attachId: Long): Boolean {
            return selectedIds.contains(eventId to attachId)
        }

    }

    companion object {
        private const val PAGE_SIZE_VERTICAL = 10
        private const val KEY_CHAT_ID = "chatId"
        private const val KEY_IS_GROUP_CHAT = "isGroupChat"

        /**
         * The chat id and group flag travel in the arguments bundle, which onCreate reads back.
         */
        fun construct(chatId: Long, isGroupChat: Boolean): MediaListFragment {
            val fragment = MediaListFragment()
            val args = Bundle()
            args.putLong(KEY_CHAT_ID, chatId)
            args.putBoolean(KEY_IS_GROUP_CHAT, isGroupChat)
            fragment.arguments = args
            return fragment
        }
    }
}
