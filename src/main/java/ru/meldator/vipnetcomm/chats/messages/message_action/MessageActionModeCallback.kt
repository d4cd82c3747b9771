/*
 * Drives the contextual action bar for a selection of chat messages. It holds the selected event
 * ids and inflates the chat menu, and on every invalidation it recomputes which actions are
 * visible. That computation loads the events on a computation thread, wraps each in a lazily
 * loading helper and evaluates one predicate per action, then applies the result on the main
 * thread. A click hands the current ids to the listener and finishes the mode. onCreateActionMode
 * must run before addMessages, removeMessages or updateChatFeature, because they use the lateinit
 * actionMode.
 */
package ru.meldator.vipnetcomm.chats.messages.message_action

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.messages.message_list_view.fileViewState
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileAction
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.events.isForwarded
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

class MessageActionModeCallback(
  context: Context,
  initialEventIds: Iterable<Long>,
  private val isGroupChat: Boolean,
  private var chatFeatureAvailable: Boolean,
  private val onMessageActionListener: OnMessageActionListener
) : ActionMode.Callback {
  companion object {
    private val L = LoggerFactory.getLogger(MessageActionModeCallback::class.java.simpleName)

    /**
     * Upper bound for the copy-history action: it appears only when between 1 and 40 events are
     * selected.
     */
    private const val MAX_COPY_SIZE = 40
  }

  /// dependencies
  private val rxEventManager = RxCore.getInstance(context).rxEventManager

  /// state
  private val eventIds = mutableSetOf<Long>()

  /// ui
  private lateinit var actionMode: ActionMode

  /**
   * Assigned in onCreateActionMode, so reading any of these before the mode is created throws.
   */
  private lateinit var cancelFileTransfer: MenuItem
  private lateinit var cite: MenuItem
  private lateinit var saveToGallery: MenuItem
  private lateinit var saveToDownloads: MenuItem
  private lateinit var copy: MenuItem
  private lateinit var forward: MenuItem
  private lateinit var share: MenuItem
  private lateinit var delete: MenuItem
  private lateinit var status: MenuItem
  private lateinit var edit: MenuItem

  /**
   * Lets updateMenuVisibility disable every item while a visibility result is pending and reset
   * them all if that computation fails.
   */
  private lateinit var allMenuItems: List<MenuItem>

  /**
   * The visibility computation in flight. It is disposed before a new one starts, so a result for
   * an older selection cannot overwrite a newer one. It is also disposed when the mode is
   * destroyed.
   */
  private var updateDisposable: Disposable? = null

  /**
   * Callbacks that take a single eventId are invoked through eventIds.single(), so they only fire
   * when exactly one message is selected.
   */
  interface OnMessageActionListener {
    fun onCite(eventId: Long)

    fun onSaveToGallery(messageIds: List<Long>)
    fun onSaveToDownloads(messageIds: List<Long>)

    fun onCopy(messageIds: List<Long>)
    fun onCopy(eventId: Long)

    fun onForward(messageIds: List<Long>)
    fun onShare(messageIds: List<Long>)

    fun onDelete(messageIds: List<Long>)
    fun onEdit(eventId: Long)

    fun onStatus(eventId: Long)

    fun onCancelFileTransfer(eventId: Long)

    fun onFinish()
  }

  /**
   * eventIds is a set, so duplicate ids in initialEventIds collapse into one entry.
   */
  init {
    this.eventIds.addAll(initialEventIds)
  }

  /**
   * Stores the mode for later invalidate and finish calls and caches the menu items. Their
   * visibility is set later, in onPrepareActionMode.
   */
  override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
    mode.menuInflater.inflate(R.menu.chat_menu, menu)
    actionMode = mode

    cancelFileTransfer = menu.findItem(R.id.cancel_file_transfer)
    cite = menu.findItem(R.id.cite)
    saveToGallery = menu.findItem(R.id.save_to_gallery)
    saveToDownloads = menu.findItem(R.id.save_to_downloads)
    copy = menu.findItem(R.id.copy)
    forward = menu.findItem(R.id.forward)
    share = menu.findItem(R.id.share)
    delete = menu.findItem(R.id.delete)
    status = menu.findItem(R.id.status)
    edit = menu.findItem(R.id.edit)

    allMenuItems = listOf(
      cancelFileTransfer,
      cite,
      saveToGallery,
      saveToDownloads,
      copy,
      forward,
      share,
      delete,
      status,
      edit
    )

    return true
  }

  /**
   * invalidate makes the framework call onPrepareActionMode again, which recomputes visibility for
   * the enlarged selection.
   */
  fun addMessages(ids: Iterable<Long>) {
    eventIds.addAll(ids)
    actionMode.invalidate()
  }

  /**
   * Removing the last id finishes the mode, which leads to onDestroyActionMode and the listener's
   * onFinish; otherwise the menu is recomputed.
   */
  fun removeMessages(ids: Iterable<Long>) {
    eventIds.removeAll(ids)

    if (eventIds.isEmpty()) {
      actionMode.finish()
    } else {
      actionMode.invalidate()
    }
  }

  /**
   * Invalidates only on an actual change, because each invalidation starts a new event query. Cite
   * and edit depend on this flag.
   */
  fun updateChatFeature(chatFeatureAvailable: Boolean) {
    if (this.chatFeatureAvailable != chatFeatureAvailable) {
      this.chatFeatureAvailable = chatFeatureAvailable
      actionMode.invalidate()
    }
  }

  override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
    updateMenuVisibility()
    return true
  }

  /**
   * Disposing first keeps a pending visibility result from being applied to the menu of a finished
   * mode.
   */
  override fun onDestroyActionMode(mode: ActionMode) {
    updateDisposable?.dispose()
    onMessageActionListener.onFinish()
  }

  /**
   * single() throws unless the set holds exactly one id. The predicates for cite, edit, status and
   * cancel require a single event, so those items are hidden otherwise. Copy picks the list
   * variant for two or more ids and the single variant for one. Every handled click ends the mode.
   */
  override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.cite -> onMessageActionListener.onCite(eventIds.single())

      R.id.save_to_gallery -> onMessageActionListener.onSaveToGallery(eventIds.toList())
      R.id.save_to_downloads -> onMessageActionListener.onSaveToDownloads(eventIds.toList())

      R.id.copy -> if (eventIds.size > 1) {
        onMessageActionListener.onCopy(eventIds.toList())
      } else {
        onMessageActionListener.onCopy(eventIds.single())
      }

      R.id.forward -> onMessageActionListener.onForward(eventIds.toList())
      R.id.share -> onMessageActionListener.onShare(eventIds.toList())

      R.id.delete -> onMessageActionListener.onDelete(eventIds.toList())

      R.id.edit -> onMessageActionListener.onEdit(eventIds.single())

      R.id.status -> onMessageActionListener.onStatus(eventIds.single())

      R.id.cancel_file_transfer -> onMessageActionListener.onCancelFileTransfer(eventIds.single())
    }

    mode.finish()
    return true
  }

  /**
   * Sets the title to the selection count and disables all items until the asynchronous result
   * arrives, so no stale action can be clicked meanwhile.
   */
  private fun updateMenuVisibility() {
    updateDisposable?.dispose()

    /// request visibility
    actionMode.title = eventIds.size.toString()
    allMenuItems.forEach {
      it.isEnabled = false
    }

    updateDisposable = rxEventManager.events(eventIds.toList())
      .subscribeOn(Schedulers.computation())
      .map { list -> list.map { LazyMappedEventInfo(it) } }
      .map {
        // Each predicate gets the same wrapped list, so file and editability lookups are fetched
        // at most once per event per emission. The exception is a lookup that failed, which is
        // retried.
        mapOf(
          cancelFileTransfer to isCancelFileTransferAvailable(it),
          cite to isCiteAvailable(it),
          saveToGallery to isSaveToGalleryAvailable(it),
          saveToDownloads to isSaveToDownloadsAvailable(it),

          copy to (isCopyHistoryAvailable(it) || isCopyContentAvailable(it)),

          forward to isForwardAvailable(it),
          share to isShareAvailable(it),

          delete to true,

          status to isStatusAvailable(it),
          edit to isEditAvailable(it)
        )
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        /// apply visibility
        it.forEach { (item, isAvailable) ->
          item.isVisible = isAvailable
        }

        allMenuItems.forEach {
          it.isEnabled = true
        }
      }, {
        // If loading or evaluating fails, every action is hidden except delete, and the items are
        // re-enabled so the user can still delete or close.
        L.error(it.toString(), it)

        allMenuItems.forEach {
          it.isEnabled = true
          it.isVisible = false
        }

        delete.isVisible = true
      })
  }

  /// shown for single message only
  private fun isCiteAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // Requires the chat feature and exactly one event that is not removed and is a text or file
    // message; an empty or multiple selection gives false.
    return chatFeatureAvailable && eventInfo.singleOrNull()?.let {
      !it.event.isRemoved && (it.isText || it.isFile)
    } == true
  }

  /**
   * all() fails as soon as any event has no file info; for a text message, file is null, so null
   * == true is false. Each file must be intact, be outgoing or fully received, and have an image
   * or video MIME type.
   */
  private fun isSaveToGalleryAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    return eventInfo.all {
      it.file?.let { file ->
        !file.isRemoved &&
          (file.direction == EventInfo.Direction.OUTGOING || file.fileState == FileMessageInfo.FileState.FINISHED_SUCCESSFULLY) &&
          (file.mimeType.startsWith("image/") || file.mimeType.startsWith("video/"))
      } == true
    }
  }

  /**
   * Same rule as save to gallery but for any MIME type.
   */
  private fun isSaveToDownloadsAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    return eventInfo.all {
      it.file?.let { file ->
        !file.isRemoved && (file.direction == EventInfo.Direction.OUTGOING || file.fileState == FileMessageInfo.FileState.FINISHED_SUCCESSFULLY)
      } == true
    }
  }

  /// hidden to empty, removed messages, and messages with file and invalid state
  private fun isCopyContentAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // One non-removed event qualifies if it is text, or if it is a file that is outgoing or
    // finished downloading.
    return eventInfo.singleOrNull()?.let {
      if (!it.event.isRemoved) {
        val fileState = it.file?.let { fileInfo ->
          fileInfo.direction == EventInfo.Direction.OUTGOING || fileInfo.fileState == FileMessageInfo.FileState.FINISHED_SUCCESSFULLY
        }

        fileState == true || it.isText
      } else {
        false
      }
    } == true
  }

  /// hidden to empty, removed messages and messages with invalid type
  private fun isCopyHistoryAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // For example, 41 events give false because of the size range. Three events that are all
    // removed give false because any() needs at least one live event. A selection that includes an
    // event of another type also fails.
    return eventInfo.size in 1..MAX_COPY_SIZE && eventInfo.any { !it.event.isRemoved } &&
      eventInfo.all { it.isText || it.isFile || it.isCall }
  }

  /// hidden to removed messages, and messages with file and invalid state, and messages with invalid type
  private fun isForwardAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // Text always passes, a file passes only if outgoing or fully received, and any other type or
    // any removed event blocks forwarding for the whole selection.
    return eventInfo.all {
      if (!it.event.isRemoved) {
        when {
          it.isText -> true

          it.isFile -> it.file?.let { fileInfo ->
            fileInfo.direction == EventInfo.Direction.OUTGOING || fileInfo.fileState == FileMessageInfo.FileState.FINISHED_SUCCESSFULLY
          } == true

          else -> false
        }
      } else {
        false
      }
    }
  }

  /// hidden to messages without file, removed files and files with invalid state
  private fun isShareAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // Same rule as save to downloads: every selected event must carry an intact file that is
    // outgoing or finished.
    return eventInfo.all {
      it.file?.let { file ->
        !file.isRemoved && (file.direction == EventInfo.Direction.OUTGOING || file.fileState == FileMessageInfo.FileState.FINISHED_SUCCESSFULLY)
      } == true
    }
  }

  /// hidden to empty, single removed message and messages with invalid type,
  /// not editable and forwarded messages
  private fun isEditAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // The conditions short-circuit in order, so the blocking isEditable lookup runs only for a
    // single live text or file event that passed the earlier checks.
    return chatFeatureAvailable && eventInfo.singleOrNull()?.let {
      !it.event.isRemoved && (it.isText || it.isFile) && it.isEditable && !it.event.isForwarded
    } == true
  }

  /// shown for single outgoing: group chats
  private fun isStatusAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // Group chats only; true when the sole selected event is outgoing, false for empty or multiple
    // selections.
    return isGroupChat && eventInfo.singleOrNull()?.event?.direction == EventInfo.Direction.OUTGOING
  }

  /// shown for single current transfer messages
  private fun isCancelFileTransferAvailable(eventInfo: List<LazyMappedEventInfo>): Boolean {
    // Terminal states (finished, canceled, failed) give false. Every other state allows cancelling
    // unless that state's own action is already CANCEL, in which case it would duplicate that
    // action.
    return eventInfo.singleOrNull()?.file?.let { fileInfo ->
      !fileInfo.isRemoved && when (val fileViewState = fileInfo.fileViewState) {
        FileViewState.FINISHED -> false

        FileViewState.CANCELED,

        FileViewState.FAILED,
        FileViewState.FAILED_NOT_SUPPORTED -> false

        FileViewState.NEED_CONFIRMATION_DOWNLOAD,
        FileViewState.NEED_CONFIRMATION_UPLOAD,

        FileViewState.INDETERMINATE_WAITING,
        FileViewState.REMOTE_UPLOADING,

        FileViewState.WAITING,

        FileViewState.PROGRESS_IN,
        FileViewState.PROGRESS_OUT,

        FileViewState.PAUSED_TEMPORARY_DOWNLOAD,
        FileViewState.PAUSED_TEMPORARY_UPLOAD,

        FileViewState.PAUSED_LOCKED,
        FileViewState.PAUSED_MANUALLY_DOWNLOAD -> fileViewState.action != FileAction.CANCEL
      }
    } == true
  }

  /**
   * Created on the computation thread, where blocking calls are allowed. File info and editability
   * are fetched only on first access and then cached per instance.
   */
  private inner class LazyMappedEventInfo(val event: EventInfo) {
    val isText = event.type == EventInfo.EventType.TEXT_MESSAGE
    val isFile = event.type == EventInfo.EventType.FILE_TRANSFER
    val isCall = event.type == EventInfo.EventType.CALL

    /**
     * Set only after a successful fetch, so a failure leaves file null for this access and lets
     * the next access retry.
     */
    private var fileRequested = false
    private var fileInner: FileMessageInfo? = null
    val file: FileMessageInfo?
      get() {
        // Non-file events never trigger a lookup and always return null.
        if (isFile && !fileRequested) {
          try {
            fileInner = rxEventManager.fileMessage(event.id).blockingGet()
            fileRequested = true
          } catch (e: Exception) {
            L.error(e.toString(), e)
          }
        }

        return fileInner
      }

    /**
     * On failure, isEditable reports false and is queried again on the next access.
     */
    private var isEditableRequested = false
    private var isEditableInner = false
    val isEditable: Boolean
      get() {
        if (!isEditableRequested) {
          try {
            isEditableInner = rxEventManager.isEditable(event.id).blockingGet()
            isEditableRequested = true
          } catch (e: Exception) {
            L.error(e.toString(), e)
          }
        }
        return isEditableInner
      }
  }
}
