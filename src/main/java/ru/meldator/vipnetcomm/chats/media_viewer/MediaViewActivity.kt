/*
 * Shows a chat's media attachments as a full-screen horizontal pager, opened with a shared-element
 * transition from a preview when the caller supplies one. CoreMediaPresenter pushes pages of items
 * through submitMediaList and the total count through submitCommonMediaSize. The activity takes
 * the focused attachment from the PagerSnapHelper snap view, then updates the counter, time and
 * sender info and asks for more pages near either end of the list. Touch dispatch turns a vertical
 * drag into a swipe that moves the pager and fades the background, and finishes the activity once
 * the drag passes a fifth of the root height. The enter-transition listener queues actions until
 * the transition starts or ends, and the menu acts on whichever item is focused.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.transition.TransitionSet
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.activity_requests.withPermissions
import ru.meldator.vipnetcomm.application.ApplicationScope
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.chats.DeleteMessageConfirmDialog
import ru.meldator.vipnetcomm.chats.FileProviderHelper
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.isDeleteForAllAvailable
import ru.meldator.vipnetcomm.chats.media_viewer.utils.getMediaDateText
import ru.meldator.vipnetcomm.chats.save_file.Saver
import ru.meldator.vipnetcomm.databinding.ActivityMediaViewBinding
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.ui_common.view.image_view.ScalableImageView
import ru.meldator.vipnetcomm.util.MessageSpanSetter

class MediaViewActivity : BaseActivity(), MediaView,
    DeleteMessageConfirmDialog.DeleteMessageConfirmListener {

    companion object {
        internal val L = LoggerFactory.getLogger(MediaViewActivity::class.java.simpleName)!!

        /**
         * Shared-element names are this prefix followed by the event id, and
         * getEventIdByTransitionName reverses this.
         */
        const val SHARED_MEDIA_TRANSITION_NAME_PREFIX = "shared_media_"
        /**
         * Key in a Bundle snapshot for the base parcelable snapshot, which onCreateSnapshotView
         * unwraps.
         */
        const val SHARED_SNAPSHOT_KEY_BASE = "snapshot_base"
        /**
         * Key in the same Bundle for a rect, which onCreateSnapshotView sets as the snapshot
         * view's clip bounds.
         */
        const val SHARED_SNAPSHOT_KEY_VISIBLE_RECT = "snapshot_visible_rect"

        private const val KEY_CHAT_ID = "chatId"
        /**
         * Holds the event id of the focused item, so a recreated activity reopens on it and not on
         * the original fromEventId.
         */
        private const val KEY_STATE_ACTIVE_EVENT_ID = "stateActiveEventId"
        private const val KEY_FROM_EVENT_ID = "fromEventId"
        private const val KEY_VISIBLE_MEDIA_EVENT_IDS = "visibleMediaEventIds"
        private const val KEY_WITH_TRANSITION = "withTransition"
        /**
         * Passed to the presenter as the page size, and only logged by handleFocusAttachIdUpdate
         * when it asks for more pages.
         */
        private const val PAGE_SIZE = 20

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this. A scene transition is
         * used only when both activity and preview are given, and it pairs the preview with the
         * name built from fromEventId. Otherwise the activity opens with no shared element and
         * KEY_WITH_TRANSITION is left unset.
         */
        fun start(
            context: Context,
            chatId: Long,
            fromEventId: Long,
            activity: Activity? = null,
            preview: View? = null,
            visibleMediaEventsIds: Collection<Long>? = null
        ) {
            val intent = Intent(context, MediaViewActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(KEY_CHAT_ID, chatId)
                .putExtra(KEY_FROM_EVENT_ID, fromEventId)
                .putExtra(KEY_VISIBLE_MEDIA_EVENT_IDS, visibleMediaEventsIds?.toLongArray())
            if (activity != null && preview != null) {
                intent.putExtra(KEY_WITH_TRANSITION, true)
                val transitionName = getMediaTransitionName(fromEventId)
                context.startActivity(
                    intent,
                    ActivityOptions.makeSceneTransitionAnimation(
                        activity,
                        preview,
                        transitionName
                    ).toBundle()
                )
            } else {
                context.startActivity(intent)
            }
        }

        fun getMediaTransitionName(eventId: Long) = SHARED_MEDIA_TRANSITION_NAME_PREFIX + eventId

        /**
         * For example, "shared_media_42" gives 42. substringAfter returns the whole string when
         * the prefix is missing, so "abc" gives null.
         */
        fun getEventIdByTransitionName(name: String) =
            name.substringAfter(SHARED_MEDIA_TRANSITION_NAME_PREFIX).toLongOrNull()
    }

    /**
     * Read from the intent; -1 when the extra is absent.
     */
    private var chatId: Long = -1

    /**
     * The event to open on. onCreate takes it from saved state when present, otherwise from the
     * intent.
     */
    var fromEventId: Long = -1
        private set

    internal lateinit var binding: ActivityMediaViewBinding

    /**
     * Restores the background alpha after a cancelled swipe; onSliding cancels it when a new drag
     * begins.
     */
    private var cancelFinishByYSlideAnimator: Animator? = null

    private lateinit var presenter: MediaPresenter

    /**
     * Total media count reported by the presenter. updateCounter uses it as the denominator and to
     * derive the position.
     */
    private var commonMediaSize: Int = 0

    private var commonMediaSizeChanged: Boolean = false

    internal lateinit var adapter: MediaViewAdapter

    /**
     * Pending media-info subscription. It is disposed before each new request and in onDestroy, so
     * a slow reply for an earlier page cannot overwrite the info panel.
     */
    private var mediaInfoRequest: Disposable? = null

    /**
     * Snaps the pager to one page; its snap view decides which item has focus.
     */
    internal val spanHelper = PagerSnapHelper()

    /**
     * attachId of the snapped item, or -1 when no page is snapped or the item is unknown.
     */
    internal var currentFocusAttachId: Long = -1

    /**
     * Колбек о завершении транзакта для анимации перехода
     */
    private val enterTransitionEndListener =
        object : android.transition.Transition.TransitionListener {
            // Queued actions are kept in sets, so adding the same lambda instance twice runs it
            // once. Each set is cleared after it runs.
            private val invokeOnStart = mutableSetOf<() -> Unit>()
            private val invokeOnEnd = mutableSetOf<() -> Unit>()
            private var isStarted = false
            private var isEnded = false
            override fun onTransitionStart(transition: android.transition.Transition?) {
                isStarted = true
                invokeOnStart.forEach { it.invoke() }
                invokeOnStart.clear()
            }

            override fun onTransitionEnd(transition: android.transition.Transition?) {
                isEnded = true
                invokeOnEnd.forEach { it.invoke() }
                invokeOnEnd.clear()
            }

            override fun onTransitionCancel(transition: android.transition.Transition?) = Unit

            override fun onTransitionPause(transition: android.transition.Transition?) = Unit

            override fun onTransitionResume(transition: android.transition.Transition?) = Unit

            // Runs the action now if the transition is in progress and queues it if it has not
            // started yet. After the transition has ended, the action is dropped.
            fun invokeOnStartTransition(action: () -> Unit) {
                when {
                    isStarted && !isEnded -> action()

                    !isStarted && !isEnded -> invokeOnStart.add(action)
                }
            }

            // Runs the action now if the enter transition has already ended; otherwise it waits
            // for onTransitionEnd.
            fun invokeOnEndEnterTransition(action: () -> Unit) {
                when {
                    isEnded -> action()

                    else -> invokeOnEnd.add(action)
                }
            }
        }

    /**
     * Lets other callers defer work until the shared-element enter transition has finished.
     */
    fun invokeOnEndTransition(action: () -> Unit) {
        enterTransitionEndListener.invokeOnEndEnterTransition(action)
    }

    /**
     * Used with beginDelayedTransition on the info panel, so changes in the sender and description
     * size are animated.
     */
    private val layoutChangeTransition: android.transition.Transition =
        android.transition.ChangeBounds().apply {
            interpolator = AccelerateDecelerateInterpolator()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMediaViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar(binding.toolbar)
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        adapter = MediaViewAdapter()
        binding.recyclerView.run {
            // With no item animator, replacing items in the adapter applies without change
            // animations.
            itemAnimator = null
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@MediaViewActivity.adapter
        }
        spanHelper.attachToRecyclerView(binding.recyclerView)
        // Recomputes the focused attachment on every scroll step, but calls
        // handleFocusAttachIdUpdate only when the id actually changes.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val oldFocusAttachId = currentFocusAttachId
                currentFocusAttachId =
                    spanHelper.findSnapView(binding.recyclerView.layoutManager)
                        ?.let {
                            binding.recyclerView.layoutManager?.getPosition(
                                it
                            )
                        }?.takeIf { it != RecyclerView.NO_POSITION }
                        ?.let(adapter.items::get)
                        ?.attachId ?: -1
                if (oldFocusAttachId != currentFocusAttachId) {
                    handleFocusAttachIdUpdate()
                }
            }
        })

        chatId = intent.getLongExtra(KEY_CHAT_ID, -1)
        // The saved focused event takes precedence over the intent extra, so rotation keeps the
        // current page.
        fromEventId = savedInstanceState?.takeIf { it.containsKey(KEY_STATE_ACTIVE_EVENT_ID) }
            ?.getLong(KEY_STATE_ACTIVE_EVENT_ID)
            ?: intent.getLongExtra(KEY_FROM_EVENT_ID, -1)
        L.debug(
            "onCreate, chatId: $chatId, fromEventId: $fromEventId${
                when (savedInstanceState) {
                    null -> ""
                    else -> "from saved state"
                }
            }"
        )

        val presenter = CoreMediaPresenter(
            this,
            this,
            chatId,
            fromEventId,
            PAGE_SIZE,
        )
        this.presenter = presenter
        // Optional filter of events that may take part in the shared-element mapping; null means
        // every event may.
        val visibleMediaEventsIds = intent.getLongArrayExtra(KEY_VISIBLE_MEDIA_EVENT_IDS)

        // Holds the enter transition until startPostponedEnterTransition is called, so the shared
        // element can map to a view holder that is laid out.
        postponeEnterTransition()
        // Сопоставление общих элементов для анимации перехода
        setEnterSharedElementCallback(object : SharedElementCallback() {
            // Replaces the default mapping with the focused page's view, so the return transition
            // animates the item currently shown. No element is mapped when that item is not
            // focused, not in the filter, not laid out, or not an image or video.
            override fun onMapSharedElements(
                names: MutableList<String>,
                sharedElements: MutableMap<String, View>
            ) {
                names.clear()
                sharedElements.clear()
                run {
                    // Берем ID текущей медии с фокусом
                    val focusedIndex = adapter.items
                        .indexOfFirst { it.attachId == currentFocusAttachId }.takeIf { it != -1 }
                    val index = focusedIndex
                        // проверяем ID на соответствие фильтру отображения
                        ?.takeIf { index ->
                            visibleMediaEventsIds?.contains(adapter.items[index].eventId) ?: true
                        }
                    index?.let {
                        // Если все ок берем view элемента
                        binding.recyclerView.findViewHolderForAdapterPosition(it)
                    }
                }
                    ?.let {
                        when (it) {
                            is ImageViewHolder -> {
                                it.binding.image.transitionName.let(names::add)
                                // names holds only this one entry, which is why index 0 is used.
                                sharedElements.put(names[0], it.binding.image)
                            }

                            is VideoViewHolder -> {
                                it.binding.preview.transitionName.let(names::add)
                                sharedElements.put(names[0], it.binding.preview)
                            }

                            else -> {
                                // Если все плохо выходим из этой истории
                                L.warn("unsupported view holder ${it::class.java.simpleName}")
                            }
                        }
                    }
            }

            override fun onSharedElementStart(
                sharedElementNames: MutableList<String>,
                sharedElements: MutableList<View>,
                sharedElementSnapshots: MutableList<View?>
            ) {
                // Copies each snapshot's clip bounds onto its element, so the animation starts
                // from the visible part of the preview. min keeps the loop safe when the two lists
                // differ in length.
                for (index in 0 until min(
                    sharedElements.size,
                    sharedElementSnapshots.size
                )) {
                    sharedElements[index].clipBounds = sharedElementSnapshots[index]?.clipBounds
                }
            }

            override fun onSharedElementEnd(
                sharedElementNames: MutableList<String>,
                sharedElements: MutableList<View>,
                sharedElementSnapshots: MutableList<View>
            ) {
                // Removes the clip at the end and resets any zoom on ScalableImageView elements.
                for (index in sharedElements.indices) {
                    sharedElements[index].clipBounds = null
                    (sharedElements[index] as? ScalableImageView)
                        ?.animateToInitialState()
                }
            }

            // A Bundle snapshot is unwrapped to its base; any other snapshot is used as is. The
            // view's clipBounds become the Bundle's visible rect, or null when there is none.
            override fun onCreateSnapshotView(context: Context, snapshot: Parcelable): View? {
                val base = (snapshot as? Bundle)?.getParcelable<Parcelable>(SHARED_SNAPSHOT_KEY_BASE)
                    ?: snapshot
                return super.onCreateSnapshotView(context, base)?.also {
                    it.clipBounds =
                        (snapshot as? Bundle)?.getParcelable(SHARED_SNAPSHOT_KEY_VISIBLE_RECT)
                }
            }
        })

        window?.also {
            // On API 28 and up, content may extend into the display cutout on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            val shortAnimTime =
                resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            // The end listener is attached only when the window defines a shared-element enter
            // transition.
            it.sharedElementEnterTransition?.apply {
                addListener(enterTransitionEndListener)
                duration = shortAnimTime
            }
            it.enterTransition = TransitionSet().apply {
                addTransition(android.transition.Slide(Gravity.END))
                addTransition(android.transition.Fade(android.transition.Fade.IN))
                addTransition(android.transition.Fade(android.transition.Fade.OUT))
                duration = shortAnimTime
            }
        }
        // Only on first creation with a transition: the toolbar and info panel are hidden, then
        // shown after the enter transition ends. post delays this until layout, because
        // hideImmediate reads the views' bottom and height.
        if (savedInstanceState == null && intent.getBooleanExtra(KEY_WITH_TRANSITION, false)) {
            binding.root.post {
                uiVisibilityController.hideImmediate()
                enterTransitionEndListener.invokeOnEndEnterTransition { uiVisibilityController.show() }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the focused item's event id; nothing is saved when no item is focused.
        adapter.items.find { it.attachId == currentFocusAttachId }?.eventId
            ?.let { outState.putLong(KEY_STATE_ACTIVE_EVENT_ID, it) }
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onPause() {
        // The presenter is paused before the superclass call; in onResume it is resumed after it.
        presenter.pause()
        super.onPause()
    }

    override fun onDestroy() {
        mediaInfoRequest?.dispose()
        presenter.destroy()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.media_view_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every action applies to the focused item. If none is found, the error is logged and
        // false is returned.
        return adapter.items.find { it.attachId == currentFocusAttachId }
            ?.let { mediaItem ->
                when (item.itemId) {
                    R.id.delete -> {
                        // First checks whether delete-for-all is allowed, then shows the confirm
                        // dialog. The choice comes back through onDeleteMessageConfirmed.
                        // commitAllowingStateLoss tolerates the result arriving after the state
                        // has been saved.
                        isDeleteForAllAvailable(this, chatId, listOf(mediaItem.eventId))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { isDeleteForAllAvailable ->
                                supportFragmentManager.beginTransaction()
                                    .add(
                                        DeleteMessageConfirmDialog.create(
                                            longArrayOf(
                                                mediaItem.eventId
                                            ),
                                            isDeleteForAllAvailable
                                        ), null
                                    )
                                    .commitAllowingStateLoss()
                            })
                    }
                    R.id.go_to_msg -> {
                        // The chat type is loaded asynchronously because ChatActivity.intent needs
                        // it.
                        presenter.chatType
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                val chatIntent = ChatActivity.intent(
                                    this,
                                    chatId,
                                    it,
                                    focusEventId = mediaItem.eventId
                                )
                                // MainActivity is started with NEW_TASK and CLEAR_TOP, and the
                                // chat is stacked on it, so Back from the chat leads to
                                // MainActivity.
                                val intent = Intent(this, MainActivity::class.java)
                                        .setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    )
                                ContextCompat.startActivities(
                                    this,
                                    arrayOf(intent, chatIntent)
                                )
                            })
                    }
                    R.id.save_to_downloads, R.id.save_to_gallery -> {
                        // Runs only once the storage permission is granted. The menu id picks the
                        // saver lambda and its success text, and saving runs in ApplicationScope
                        // on Dispatchers.IO with the toast posted on Main.
                        withPermissions(this, WRITE_EXTERNAL_STORAGE) {
                            val fileForSave = Saver.FileForSave(File(mediaItem.filePath), mediaItem.mimeType)
                            val (saverAction, successText) = if (item.itemId == R.id.save_to_gallery) {
                                Pair({ Saver.saveMedia(this, listOf(fileForSave)) }, R.string.save_to_gallery_completed)
                            } else {
                                Pair({ Saver.saveToDownloads(this, listOf(fileForSave)) }, R.string.save_to_downloads_completed)
                            }
                            ApplicationScope.launch(Dispatchers.IO) {
                                // saverAction returns true on success; otherwise the generic error
                                // string is shown.
                                val textResult = if (saverAction()) {
                                    successText
                                } else {
                                    R.string.error_unknown
                                }
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(this@MediaViewActivity, textResult, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
                    R.id.share -> {
                        // The file is exposed as a content URI from FileProviderHelper for the
                        // share chooser.
                        val uri = FileProviderHelper.getUri(this, File(mediaItem.filePath))
                        startActivity(
                            Intent.createChooser(
                                Intent(Intent.ACTION_SEND)
                                    .setType(mediaItem.mimeType)
                                    .putExtra(Intent.EXTRA_STREAM, uri),
                                getString(R.string.menu_item_share)
                            )
                        )
                    }
                    else -> {
                        // Returns false from onOptionsItemSelected itself, for menu ids not
                        // handled here.
                        return false
                    }
                }
                // Reached for every handled id; the delete, navigation and save work continues
                // asynchronously.
                return true
            }
            ?: run {
                L.error("cant find focused attach id $currentFocusAttachId on menu selected")
                return false
            }
    }

    /**
     * Saves to the gallery on the calling thread and shows a toast with the result.
     */
    private fun saveToGallery(mediaItem: MediaItem) =
        Saver
            .FileForSave(File(mediaItem.filePath), mediaItem.mimeType)
            .let { fileForSave ->
                Toast.makeText(
                    this, if (Saver.saveMedia(this, listOf(fileForSave))) {
                        R.string.save_to_gallery_completed
                    } else {
                        R.string.error_unknown
                    }, Toast.LENGTH_LONG
                ).show()
            }

    /**
     * Same as saveToGallery but for downloads, run on Dispatchers.IO with the toast shown on Main.
     */
    private fun saveToDownloads(mediaItem: MediaItem) =
        ApplicationScope.launch(Dispatchers.IO) {
            val result: Int
            Saver
                .FileForSave(File(mediaItem.filePath), mediaItem.mimeType)
                .let { fileForSave ->
                    result = if (Saver.saveToDownloads(this@MediaViewActivity, listOf(fileForSave))) {
                        R.string.save_to_downloads_completed

                    } else {
                        R.string.error_unknown
                    }
                }
            withContext(Dispatchers.Main) {
                Toast.makeText(this@MediaViewActivity, result, Toast.LENGTH_LONG).show()
            }
        }

    /**
     * Called by the confirm dialog; forAllUsers picks a delete for everyone or a local delete.
     */
    override fun onDeleteMessageConfirmed(eventIds: LongArray, forAllUsers: Boolean) {
        if (forAllUsers) {
            presenter.deleteMessagesForAll(eventIds.toList())
        } else {
            presenter.deleteMessagesLocal(eventIds.toList())
        }
    }

    /**
     * Intercepts vertical drags before the pager and its children see them. Every event this
     * object does not claim still goes through the normal dispatch.
     */
    private val touchDispatcher = object {

        private val startPoint = PointF()

        private var isSliding = false

        private var isScrolling = false

        // Touch slop is read lazily on first use; -1 marks it as not yet loaded.
        private var threshold: Int = -1
            get() {
                if (field == -1) {
                    val configuration = ViewConfiguration.get(this@MediaViewActivity)
                    field = configuration.scaledTouchSlop
                }
                return field
            }

        // A drag is vertical when its y distance exceeds the slop and the x distance. With a slop
        // of 8, dy 20 and dx 5 counts as vertical, while dy 20 and dx 25 does not.
        private fun isVerticalSliding(ev: MotionEvent) =
            abs(startPoint.y - ev.y).let {
                it > threshold && it > abs(startPoint.x - ev.x)
            }

        // True when a video item has focus and the pager is not scrolling. Such a touch may start
        // a swipe even if the video view consumed it.
        private fun isVideoFocusedNotDragging() =
            adapter.items.find { it.attachId == currentFocusAttachId }.let {
                it is VideoItem && binding.recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE
            }

        fun dispatchTouchEvent(ev: MotionEvent) =
            when (ev.action) {
                // Starts a new gesture; returning false sends DOWN on through the normal dispatch.
                MotionEvent.ACTION_DOWN -> {
                    startPoint.set(ev.x, ev.y)
                    isSliding = false
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    isScrolling =
                        sqrt(ev.x - startPoint.x) + sqrt(ev.y - startPoint.y) > (threshold * threshold)

                    // A non-vertical move goes to the children. If the children consume a vertical
                    // move, it stays with them unless an idle video is focused. Otherwise the
                    // swipe begins.
                    when {
                        // если это не вертикальный слайд
                        !isSliding && !isVerticalSliding(ev) -> false
                        // событие обработано дочерними view, и это не видео в фокусе без перетаскивания
                        !isSliding && super@MediaViewActivity.dispatchTouchEvent(ev) &&
                                !isVideoFocusedNotDragging() -> true
                        else -> {
                            if (!isSliding) {
                                isSliding = true
                                // Children get a copied CANCEL so they drop the gesture once the
                                // swipe takes over; the copy is recycled after dispatch.
                                val cancelEvent = MotionEvent.obtain(ev).apply {
                                    action = MotionEvent.ACTION_CANCEL
                                }
                                super@MediaViewActivity.dispatchTouchEvent(cancelEvent)
                                cancelEvent.recycle()
                                onSlidingStart()
                            }
                            onSliding(ev.y - startPoint.y)
                            true
                        }
                    }
                }

                // Ends an active swipe with the final offset; outside a swipe, UP and CANCEL pass
                // to the children.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    if (!isSliding) {
                        false
                    } else {
                        isSliding = false
                        onSlidingEnd(ev.y - startPoint.y)
                        true
                    }

                else -> false
            }.let {
                // False means not handled here, so the original event takes the normal dispatch
                // route. True means a swipe consumed it, or it was already dispatched in the
                // children branch.
                it || (super@MediaViewActivity.dispatchTouchEvent(ev))
            }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        touchDispatcher.dispatchTouchEvent(ev)

    override fun submitMediaList(mediaList: List<MediaItem>) {
        L.debug("submit list")
        if (mediaList.isEmpty()) {
            // An empty list releases the held transition before errorOnLoad finishes the activity.
            startPostponedEnterTransition()
            errorOnLoad()
            return
        }
        // Only the first non-empty list positions the pager at fromEventId. If that event is
        // absent, focus stays unset until the pager scrolls.
        val isInitial = adapter.items.isEmpty()
        adapter.items = mediaList
        if (isInitial) {
            mediaList.indexOfFirst { it.eventId == fromEventId }
                .takeIf { it != -1 }
                ?.also { index ->
                    currentFocusAttachId = adapter.items[index].attachId
                    // Scrolls to the page now, and again when the enter transition starts. If the
                    // transition is already running the second scroll runs at once; after it has
                    // ended it is dropped.
                    binding.recyclerView.also {
                        (it.layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(index, 0)
                    }.let { recyclerView ->
                        enterTransitionEndListener.invokeOnStartTransition {
                            (recyclerView.layoutManager as LinearLayoutManager)
                                .scrollToPositionWithOffset(index, 0)
                        }
                    }
                    handleFocusAttachIdUpdate()
                }
        } else {
            // On later lists, focus is kept if its attachment is still present and only the
            // counter is refreshed. Otherwise focus is recomputed from the snapped view.
            mediaList.indexOfFirst {
                it.attachId == currentFocusAttachId
            }
                .takeIf { it != -1 }
                ?.also {
                    updateCounter(adapter.items[it])
                }
                ?: run {
                    L.debug("recalculate focus attach id")
                    currentFocusAttachId = binding.recyclerView.let { recyclerView ->
                        val layoutManager = recyclerView.layoutManager
                        spanHelper.findSnapView(layoutManager)?.let { layoutManager?.getPosition(it) }
                            ?.takeIf {
                                it != RecyclerView.NO_POSITION
                            }?.let(adapter.items::get)?.attachId ?: -1
                    }
                    handleFocusAttachIdUpdate()

                }
        }
    }

    override fun errorOnLoad() {
        Toast.makeText(this, R.string.filetransfer_open_error_message, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * The counter is refreshed for the focused item with the new total.
     */
    override fun submitCommonMediaSize(size: Int) {
        commonMediaSize = size
        commonMediaSizeChanged = true
        updateCounter(null)
    }

    private fun onSlidingStart() {
        uiVisibilityController.hide()
    }

    private fun onSliding(dy: Float) {
        // The pager follows the finger. The background alpha falls linearly to zero at the trigger
        // distance: with a root of 1000 px the trigger is 200, so dy -50 gives 0.75 and alpha 191.
        binding.recyclerView.translationY = dy
        cancelFinishByYSlideAnimator?.cancel()
        val value =
            1f - (min(abs(dy), getFinishTriggerYTranslate()) / getFinishTriggerYTranslate())
        // mutate keeps the alpha change on this drawable instead of any state shared with other
        // drawables.
        binding.root.background?.mutate()?.alpha = (value * 0xFF).toInt()
    }

    private fun onSlidingEnd(finalDY: Float) {
        // A short swipe springs back and the background alpha animates from its current value to
        // 0xFF. A swipe at least the trigger distance long finishes through the return transition.
        if (abs(finalDY) < getFinishTriggerYTranslate()) {
            binding.recyclerView.animate().translationY(0f)
            binding.root.background?.mutate()?.let {
                cancelFinishByYSlideAnimator = ObjectAnimator.ofInt(it, "alpha", 0xFF).apply {
                    start()
                }
            }
        } else {
            finishAfterTransition()
        }
    }

    private fun getFinishTriggerYTranslate(): Float {
        // The trigger is a fifth of the root height; 1000 px gives 200.
        return binding.root.height / 5f
    }

    /**
     * Shows and hides the toolbar and info panel together with the system bars. visible tracks the
     * state for toggle.
     */
    private val uiVisibilityController = object {

        private val interpolator = AccelerateDecelerateInterpolator()
        private var visible = true

        // Hides with no animation: the toolbar moves up by its bottom, so it leaves the screen
        // fully, and the info panel moves down by its height.
        fun hideImmediate() {
            visible = false
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN
            binding.toolbar.apply {
                translationY = -bottom.toFloat()
                alpha = 0f
            }
            binding.infoPanel.apply {
                translationY = height.toFloat()
                alpha = 0f
            }
        }

        fun hide() {
            visible = false
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN
            fun animateHide(v: View, translation: Float) {
                v.animate()
                    .translationY(translation)
                    .alpha(0f)
                    .setInterpolator(interpolator)
            }
            animateHide(binding.toolbar, -binding.toolbar.bottom.toFloat())
            animateHide(binding.infoPanel, binding.infoPanel.height.toFloat())
        }

        fun show() {
            visible = true
            // Zero clears the fullscreen flag set by the hide methods.
            window?.decorView?.systemUiVisibility = 0
            fun animateShow(v: View) {
                v.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setInterpolator(interpolator)
            }
            animateShow(binding.toolbar)
            animateShow(binding.infoPanel)
        }

        fun toggle() {
            if (visible) hide() else show()
        }
    }

    /**
     * For the focused item, this refreshes the counter and time, requests sender and description,
     * and triggers paging. A timer blanks the sender and description if the info has not arrived
     * after 500 ms. Within 10 items of either end it asks for more: with 30 items, index 5 loads
     * the top and index 25 (30-25-1=4) loads the bottom.
     */
    internal fun handleFocusAttachIdUpdate() {
        val index = adapter.items.indexOfFirst { it.attachId == currentFocusAttachId   }.takeIf { it != -1 }
        if(index != null) {
            val item = adapter.items[index]
            updateCounter(item)
            // The format gets both the relative date text and the raw Date.
            val getTimeInfo = getString(
                R.string.media_view_time_format,
                getMediaDateText(this, item.eventTime), Date(item.eventTime)
            )
            binding.timeText.text = getTimeInfo

            // The blanking timer is disposed when the info arrives or when the request is
            // disposed, so fresh text is not cleared.
            val waitTimer = Single.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    binding.senderName.text = ""
                    binding.description.text = ""
                })
            // The request from the previous focus is dropped before a new one starts.
            mediaInfoRequest?.dispose()
            mediaInfoRequest = presenter.getMediaInfo(item.eventId)
                .subscribeOn(Schedulers.io())
                .doOnDispose { waitTimer.dispose() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {
                        waitTimer.dispose()
                        // Animates the info panel's bounds while its text changes.
                        android.transition.TransitionManager.beginDelayedTransition(binding.infoPanel, layoutChangeTransition)
                        binding.senderName.text = if (it.isOutgoing) {
                            getString(R.string.self_user_name_alias)
                        } else {
                            it.fromName
                        }
                        binding.description.text =
                            MessageSpanSetter.getSpannable(this, it.description)
                        // A blank description removes the view from layout, so the panel shrinks.
                        binding.description.visibility =
                            if (it.description.isBlank()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                    },
                    Consumer {
                        L.error(it.toString(), it)
                    }
                )
            if (index < 10) {
                L.debug("request to load top on index: $index, page size: $PAGE_SIZE")
                presenter.loadTop {}
            }
            if (adapter.itemCount - index - 1 < 10) {
                L.debug("request to load bottom on index: $index, page size: $PAGE_SIZE")
                presenter.loadBottom {}
            }
        }
    }

    /**
     * With a null argument, looks up the focused item; the counter is left unchanged if none is
     * found.
     */
    private fun updateCounter(media: MediaItem?) {
        (media ?: adapter.items.find { it.attachId == currentFocusAttachId })?.let {
            // The position counts from the total down by item number: with a total of 50, number 1
            // shows "50 / 50" and number 50 shows "1 / 50".
            binding.counter.text = "${(commonMediaSize - it.number + 1)} / ${commonMediaSize}"
        }
    }

    internal fun toggleInfoVisibility() {
        uiVisibilityController.toggle()
    }
}
