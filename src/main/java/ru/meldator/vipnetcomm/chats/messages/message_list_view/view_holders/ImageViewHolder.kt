/*
 * Base RecyclerView view holder for chat messages that carry an image file. bind() lays out a
 * preview sized from the file's decoded bounds and EXIF rotation, then fills in caption, time,
 * transfer state, citation and forwarded label. The preview is loaded with Glide into one reused
 * target; when a short image is padded to the minimum height, Palette tints the backing view
 * behind it. Transfer actions are Rx calls collected in a CompositeDisposable that is replaced on
 * every bind. The swipe callbacks depend on setCitationState having set citationAction, so bind
 * must run before any swipe.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.exifinterface.media.ExifInterface
import androidx.palette.graphics.Palette

import butterknife.BindColor
import butterknife.BindDimen
import butterknife.BindDrawable
import butterknife.BindString
import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.FileProviderHelper
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.citation.CitationActionListener
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.citation.CitationInfo
import ru.meldator.vipnetcomm.chats.citation.CitationViewHolder
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity
import ru.meldator.vipnetcomm.chats.messages.message_list_view.FileActions
import ru.meldator.vipnetcomm.chats.messages.message_list_view.fileViewState
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getProgressText
import ru.meldator.vipnetcomm.chats.messages.message_list_view.statusTextRes
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIImage
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileAction
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileMessageButton
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity
import ru.meldator.vipnetcomm.rxwrapper.events.isForwarded
import ru.meldator.vipnetcomm.ui_common.view.getActivity
import ru.meldator.vipnetcomm.view.swipe_items.SwipeableItemVH
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo.Direction
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo.FileState

abstract class ImageViewHolder<T : LIImage>(view: View) : HighlightableViewHolder<T>(view),
    SwipeableItemVH {
    companion object {
        private val L: Logger = LoggerFactory.getLogger(ImageViewHolder::class.java.simpleName)

        /**
         * Width/height ratio bounds for preview sizing: a 100x1000 image (0.1) is laid out as 0.4,
         * and a 9000x500 image (18) as 8.
         */
        private const val MIN_RATIO = 0.4f
        private const val MAX_RATIO = 8f
    }

    @BindString(R.string.filesize_metric_b)
    protected lateinit var metricB: String

    @BindString(R.string.filesize_metric_kb)
    protected lateinit var metricKB: String

    @BindString(R.string.filesize_metric_mb)
    protected lateinit var metricMB: String

    @BindString(R.string.file_waiting)
    protected lateinit var infoWaiting: String

    @BindString(R.string.filetransfer_error)
    protected lateinit var infoError: String

    @BindString(R.string.filetransfer_canceled)
    protected lateinit var infoCanceled: String

    @BindString(R.string.message_edited_format)
    protected lateinit var messageEditedFormat: String

    @BindView(R.id.imagePreview)
    protected lateinit var preview: RoundedCornersImageView

    @BindView(R.id.imagePreviewBg)
    protected lateinit var previewBg: View

    @BindDrawable(R.drawable.preview_placeholder)
    protected lateinit var previewPlaceHolder: Drawable

    @JvmField
    @BindDimen(R.dimen.preview_image_corner_radius)
    protected var previewRadius = 0

    @JvmField
    @BindDimen(R.dimen.preview_min_height)
    protected var previewMinHeight = 0

    @JvmField
    @BindDimen(R.dimen.msg_vertical_padding)
    protected var verticalPadding = 0

    @JvmField
    @BindDimen(R.dimen.msg_vertical_padding_grouped)
    protected var verticalPaddingGrouped = 0

    @BindView(R.id.time)
    protected lateinit var time: TextView

    @BindView(R.id.info)
    protected lateinit var info: TextView

    @BindView(R.id.bubble)
    protected lateinit var bubble: View

    @BindView(R.id.bounds)
    protected lateinit var bounds: View

    @BindView(R.id.comment)
    protected lateinit var comment: TextView

    @BindView(R.id.label_forwarded)
    protected lateinit var labelForwarded: TextView

    @BindView(R.id.citation)
    protected lateinit var citationView: View

    @BindView(R.id.citation_icon)
    protected lateinit var citationIcon: View

    @BindView(R.id.deliveryIcon)
    protected lateinit var deliveryIcon: ImageView

    @JvmField
    @BindColor(R.color.c_error)
    protected var statusWarningColor = 0

    @BindView(R.id.actionButton)
    protected lateinit var actionButton: FileMessageButton

    /**
     * Set by setLayoutSizeAndLoadImage before each load and read in the Glide callback; true only
     * when the image height is below previewMinHeight, so the tinted background shows around it.
     */
    private var colorizeImageBg = false

    /**
     * Replaced on each bind; disposing the old one stops pending file-action streams started for
     * the item this holder showed before.
     */
    private var viewDisposables: CompositeDisposable? = null

    private val citationViewHolder: CitationViewHolder

    /**
     * Id of the last bound message; rebinding the same id animates layout changes instead of
     * jumping.
     */
    private var lastItemId: Long? = null

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val transition = ChangeBounds()

    private val imageTarget: DrawableImageViewTarget

    init {
        // Must run first: every @Bind field below, including preview used by imageTarget, is
        // lateinit until this call.
        ButterKnife.bind(this, view)

        imageTarget = object : DrawableImageViewTarget(preview) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                super.onResourceReady(resource, transition)
                // Palette generation is asynchronous; the callback reveals previewBg, which was
                // set to alpha 0 before the load, and falls back to a transparent tint when no
                // dominant swatch exists.
                if (colorizeImageBg && resource is BitmapDrawable) {
                    Palette.from(resource.bitmap)
                            .generate { palette ->
                                previewBg.alpha = 1f
                                val color = palette?.dominantSwatch?.rgb ?: Color.TRANSPARENT
                                previewBg.backgroundTintList = ColorStateList.valueOf(color)
                            }
                }
            }
        }

        // Caption taps are forwarded to the item view so the click and long-click listeners set in
        // bind also apply over the text.
        comment.setOnClickListener { itemView.performClick() }
        comment.setOnLongClickListener { itemView.performLongClick() }
        // Lets links in the caption be clicked while the other taps still reach the item view.
        comment.movementMethod = LinkMovementMethod.getInstance()
        comment.setSpannableFactory(TextMessageSpannableFactory)


        citationViewHolder = CitationViewHolder(citationView)

        declareScalableTexts(comment,
                info,
                time,
                citationView.findViewById(R.id.contact_name),
                citationView.findViewById(R.id.description),
                labelForwarded)
    }


    /**
     * Order matters: the transition has to begin before any view changes, and the disposables are
     * reset before setFileState registers new listeners that add to them.
     */
    override fun bind(item: T, position: Int, citationClickListener: CitationClickListener) {
        val messageId = item.event.id
        // A new or different message id only records the id; the same id bound again (for example
        // after a state update) animates bubble bounds with ChangeBounds.
        if (lastItemId == null || messageId != lastItemId) {
            lastItemId = item.event.id
        } else {
            TransitionManager.beginDelayedTransition(bubble as ViewGroup, transition)
        }

        super.bind(item, position, citationClickListener)

        viewDisposables?.dispose()
        viewDisposables = CompositeDisposable()

        // Citation icon starts collapsed; computeSwipe scales it up as the bubble is dragged.
        citationIcon.scaleX = 0f
        citationIcon.scaleY = 0f

        val event = item.event
        loadPreview(event)
        setDescription(item.markedText)
        setTime(event)
        setFileState(event)
        setCitationState(item, citationClickListener)

        // Full padding only at group edges: a header gets full top padding, a footer full bottom
        // padding, and inner messages get the grouped padding on both sides.
        itemView.setPadding(itemView.paddingLeft,
                            if (item.isGroupHeader) verticalPadding else verticalPaddingGrouped,
                            itemView.paddingRight,
                            if (item.isGroupFooter) verticalPadding else verticalPaddingGrouped)

        val textClickListener = getSelectionOnClickListener(event)
        val textLongClickListener = getSelectionOnLongClickListener(event)
        itemView.setOnClickListener(textClickListener)
        itemView.setOnLongClickListener(textLongClickListener)

        // In selection mode a tap on the preview behaves like a tap on the item. Otherwise the
        // viewer opens only when the full file should be local (outgoing and not FAILED_NOT_FOUND,
        // or download finished); in all other states the tap does nothing.
        preview.setOnClickListener {
            when {
                isSelectionActive() -> textClickListener?.onClick(it)
                ((event.direction == Direction.OUTGOING &&
                          event.fileState != FileState.FAILED_NOT_FOUND) ||
                         event.fileState == FileState.FINISHED_SUCCESSFULLY) -> {
                    // file is only used for the debug log line; the viewer is started by chat and
                    // event id.
                    val filePath = event.filePath
                    val file = File(filePath)
                    L.debug("on open image: exists=${file.exists()}, isFile=${file.isFile}, canRead=${file.canRead()}")
                    MediaViewActivity.start(
                            itemView.context,
                            event.fromChatId,
                            event.id,
                            itemView.getActivity(),
                            preview,
                            (itemView.getActivity() as? ChatActivity)?.getVisibleMediaEventIds()
                    )
                }
            }
        }
        preview.setOnLongClickListener(textLongClickListener)
        // The tag matches the viewer's transition name for this event, pairing the preview with
        // the shared-element transition.
        preview.tag = MediaViewActivity.getMediaTransitionName(event.id)

        // Non-forwarded events hide the label. Forwarded ones show it and, when the source contact
        // is known, open either the personal or the user profile.
        item.event.takeIf { it.isForwarded }?.let {
            val forwardedFrom = item.forwardedFrom
            labelForwarded.visibility = View.VISIBLE
            labelForwarded.text = getForwardedLabel(labelForwarded, forwardedFrom)
            forwardedFrom?.let { contact ->
                labelForwarded.setOnClickListener { v: View ->
                    if (contact.isSelfContact) {
                        PersonalProfileActivity.intent(v.context).start()
                    } else {
                        UserProfileActivity.intent(v.context).id(contact.id).start()
                    }
                }
            } ?: labelForwarded.setOnClickListener(null)
        } ?: run {
            labelForwarded.visibility = View.GONE
        }
    }

    /**
     * Picks the image to show (full file, then preview, else none) and sizes the views around it.
     * Any failure to read the size falls back to the square placeholder layout.
     */
    private fun loadPreview(message: FileMessageInfo) {
        var boundsWidth = bounds.measuredWidth
        boundsWidth = if (boundsWidth > 0) {
            boundsWidth
        } else {
            // Bounds are not measured yet: estimate their width from the display size
            val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            val contentWidth = size.x - itemView.paddingLeft - itemView.paddingRight
            val params = bounds.layoutParams as ConstraintLayout.LayoutParams
            (contentWidth * params.matchConstraintPercentWidth).roundToInt()
        }

        val onError = { setErrorLayoutSizeAndImage(boundsWidth) }
        // Same availability rule as the preview click: the full file when it should exist locally,
        // else the downloaded preview, else null, which leads to the error layout.
        val imageItem = run {
            when {
                (message.direction == Direction.OUTGOING &&
                         message.fileState != FileState.FAILED_NOT_FOUND) ||
                        message.fileState == FileState.FINISHED_SUCCESSFULLY -> message.filePath

                message.isPreviewLoaded -> message.previewPath
                else -> null
            }
        }

        imageItem?.let { path ->
            val imageFile = File(path)
            var imageSize: Point? = null
            // getImageSize may throw (ExifInterface reads the file); any exception is treated like
            // an unreadable image.
            try {
                imageSize = getImageSize(imageFile)
            } catch (ignored: Exception) {
            }

            if (imageSize == null) {
                onError()
            } else {
                val mimeType = message.mimeType
                setLayoutSizeAndLoadImage(imageSize, boundsWidth, imageFile, mimeType)
            }
        } ?: run {
            onError()
        }

        // Bubble background is opaque only when there is a citation or caption, so a bare image
        // shows without a bubble. mutate() keeps this alpha change from reaching other views that
        // share the drawable's state.
        if (message.isCitation || message.text.isNotEmpty()) {
            bubble.background.mutate().alpha = 255
        } else {
            bubble.background.mutate().alpha = 0
        }
    }

    /**
     * Worked examples with boundsWidth 813 and bubble padding 8+8. Portrait 1000x2000: widthRatio
     * 2/3 gives 542, width 526, ratio 0.5, height 1052. Landscape 4000x500: ratio 8, width 797,
     * height 99. With previewMinHeight 150 the backing view is 150 high and colorizeImageBg
     * becomes true.
     */
    private fun setLayoutSizeAndLoadImage(imageSize: Point,
                                          boundsWidth: Int,
                                          image: File,
                                          mimeType: String) {
        // Only landscape images use the full width; square and portrait images use two thirds.
        val widthRatio = if ((imageSize.x > imageSize.y)) {
            1f
        } else {
            2f / 3f
        }
        val ratio = (imageSize.x.toFloat() / imageSize.y)
                .coerceIn(MIN_RATIO, MAX_RATIO)

        val maxWidth = boundsWidth * widthRatio
        val width = maxWidth.toInt() - bubble.paddingLeft - bubble.paddingRight

        val height = (width / ratio).toInt()

        val minHeightVal = Math.max(height, previewMinHeight)
        // True exactly when height was raised to previewMinHeight.
        colorizeImageBg = height < minHeightVal

        val lp = previewBg.layoutParams
        lp.width = width
        lp.height = minHeightVal
        previewBg.layoutParams = lp

        val imageLp = preview.layoutParams
        imageLp.width = width
        imageLp.height = height
        preview.layoutParams = imageLp
        // Rounded corners are kept only when the padding around the image is under twice the
        // corner radius; otherwise the image sits inside a visible band of the background and is
        // drawn square.
        preview.radius = if ((minHeightVal - height) < previewRadius * 2) previewRadius.toFloat() else 0f
        previewBg.alpha = 0f

        val manager = Glide.with(preview)
        // The same target is reused across binds, so the previous request is cleared before the
        // new load.
        manager.clear(imageTarget)
        manager.load(image)
                .placeholder(previewPlaceHolder)
                .error(previewPlaceHolder)
                .into(imageTarget)
    }

    /**
     * Used when there is no image or its size can't be read: a square of two thirds of the bounds
     * width minus bubble padding, showing the placeholder.
     */
    private fun setErrorLayoutSizeAndImage(boundsWidth: Int) {
        val maxWidth = boundsWidth * 2f / 3f
        val width = maxWidth.toInt() - bubble.paddingLeft - bubble.paddingRight

        val lp = preview.layoutParams
        lp.width = width
        lp.height = width
        preview.layoutParams = lp

        val bgLp = previewBg.layoutParams
        bgLp.width = width
        bgLp.height = width
        previewBg.layoutParams = bgLp

        previewBg.alpha = 0f

        // Cancels any Glide load still in flight on the shared target so it can't replace the
        // placeholder later.
        Glide.with(preview).clear(imageTarget)
        preview.setImageDrawable(previewPlaceHolder)
    }

    /**
     * Reads the size without decoding pixels and reports it as displayed. Returns null when
     * BitmapFactory can't read the header (outWidth stays -1).
     */
    @Throws(IOException::class)
    private fun getImageSize(file: File): Point? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        return if (options.outWidth == -1) {
            null
        } else {
            when (ExifInterface(file.absolutePath).rotationDegrees) {
                // A 90 or 270 degree EXIF rotation swaps the axes: a stored 4000x3000 photo is
                // reported as 3000x4000.
                90, 270 -> Point(options.outHeight, options.outWidth)
                else -> Point(options.outWidth, options.outHeight)
            }
        }
    }

    private fun setDescription(descriptionText: CharSequence) {
        // Empty captions collapse the view so no blank line remains in the bubble.
        if (TextUtils.isEmpty(descriptionText)) {
            comment.visibility = View.GONE
        } else {
            comment.visibility = View.VISIBLE
            // SPANNABLE keeps spans such as links and marks, created through the spannable factory
            // set in init.
            comment.setText(descriptionText, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Shows HH:mm in the device locale, wrapped in the edited-format string when the message was
     * edited.
     */
    private fun setTime(message: EventInfo) {
        val formattedTime = timeFormat.format(Date(message.time))
        val timeViewText: CharSequence

        timeViewText = if (message.isEdited) {
            itemView.context.getString(R.string.message_edited_format, formattedTime)
        } else {
            formattedTime
        }

        time.text = timeViewText
    }

    /**
     * Maps the message's view state to the button's look and click behaviour. The Rx actions are
     * added to viewDisposables, so binding the holder to another item cancels them.
     */
    private fun setFileState(message: FileMessageInfo) {
        val viewState = message.fileViewState


        actionButton.setState(message.id, viewState, message.progress, message.size)
        actionButton.setOnClickListener(when (viewState.action) {
                                            // Download, pause and resume run on the io scheduler;
                                            // the button stays unclickable until the stream
                                            // terminates, which blocks repeat taps.
                                            FileAction.PROCESS -> View.OnClickListener {
                                                it.isClickable = false
                                                viewDisposables?.add(FileActions.confirmDownload(
                                                        itemView.context, message.id)
                                                                             .subscribeOn(Schedulers.io())
                                                                             .observeOn(AndroidSchedulers.mainThread())
                                                                             .doAfterTerminate { it.isClickable = true }
                                                                             .subscribe())
                                            }
                                            FileAction.PAUSE -> View.OnClickListener {
                                                it.isClickable = false
                                                viewDisposables?.add(FileActions.pauseDownload(
                                                        itemView.context, message.id)
                                                                             .subscribeOn(Schedulers.io())
                                                                             .observeOn(AndroidSchedulers.mainThread())
                                                                             .doAfterTerminate { it.isClickable = true }
                                                                             .subscribe())
                                            }
                                            FileAction.RESUME -> View.OnClickListener {
                                                it.isClickable = false
                                                viewDisposables?.add(FileActions.resumeDownload(
                                                        itemView.context, message.id)
                                                                             .subscribeOn(Schedulers.io())
                                                                             .observeOn(AndroidSchedulers.mainThread())
                                                                             .doAfterTerminate { it.isClickable = true }
                                                                             .subscribe())
                                            }
                                            // Cancel needs confirmation, with the text chosen by
                                            // direction: upload for outgoing messages, download
                                            // for incoming ones. Its result is observed on the
                                            // main thread like the others.
                                            FileAction.CANCEL -> View.OnClickListener {
                                                val messageId = if (message.direction == Direction.OUTGOING) {
                                                    R.string.confirm_cancel_file_upload
                                                } else {
                                                    R.string.confirm_cancel_file_download
                                                }
                                                AlertDialog.Builder(itemView.context)
                                                        .setMessage(messageId)
                                                        .setPositiveButton(R.string.yes) { _, _ ->
                                                            it.isClickable = false
                                                            viewDisposables?.add(
                                                                    FileActions.cancelLoad(
                                                                            itemView.context,
                                                                            message.id)
                                                                            .observeOn(AndroidSchedulers.mainThread())
                                                                            .doAfterTerminate { it.isClickable = true }
                                                                            .subscribe()
                                                            )
                                                        }
                                                        .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                                                        .show()
                                            }
                                            else -> null
                                        })

        // During transfer the info line shows progress against total size; otherwise it shows the
        // state's status text.
        info.text = when (viewState) {
            FileViewState.PROGRESS_IN, FileViewState.PROGRESS_OUT -> {
                val progress = message.progress
                val fullSize = message.size
                getProgressText(progress, fullSize, metricMB, metricKB, metricB)
            }
            else -> itemView.context.getString(viewState.statusTextRes)
        }

        // An empty status string hides the info line.
        info.visibility = if (info.text.isEmpty()) View.GONE else View.VISIBLE

    }

    /**
     * Shows the quoted message when the item has one, and always refreshes citationAction, which
     * the right swipe invokes.
     */
    private fun setCitationState(item: T, citationClickListener: CitationClickListener) {
        item.citationInfo?.let { citationInfo ->
            citationView.visibility = View.VISIBLE
            citationViewHolder.bind(citationInfo)
            citationView.setOnClickListener {
                // A quote whose source was removed from history is shown, but tapping it does
                // nothing.
                if (citationInfo != CitationInfo.REMOVED_FROM_HISTORY) {
                    citationClickListener.onCitationClick(citationInfo.eventId,
                                                          item.event.id)
                }
            }
        } ?: run {
            citationView.visibility = View.GONE
            citationView.setOnClickListener(null)
        }

        // Starts a citation of this message only when the context implements
        // CitationActionListener; otherwise the swipe action has no effect.
        citationAction = {
            (itemView.context as? CitationActionListener)?.onStartCitation(
                    item.event.id,
                    false)
        }
    }

    /**
     * Opens the file in an external viewer through a content URI with read permission granted. An
     * empty path or no matching app shows a toast instead.
     */
    internal fun openImage(filePath: String, mimeType: String) {
        L.debug("open image, path: $filePath, mime type: $mimeType")
        val context = itemView.context
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(context, R.string.filetransfer_open_error_message, Toast.LENGTH_SHORT)
                    .show()
            return
        }
        val file = File(filePath)
        L.debug("on open image: exists=${file.exists()}, isFile=${file.isFile}, canRead=${file.canRead()}")
        val contentUri = FileProviderHelper.getUri(context, file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Checked first so a file type with no handler shows an error rather than making
        // startActivity fail.
        val activityInfo = intent.resolveActivity(context.packageManager)
        if (activityInfo == null) {
            L.error("No activity to open mime type : $mimeType")
            Toast.makeText(context, context.getString(R.string.open_upload_file_error),
                           Toast.LENGTH_SHORT)
                    .show()
        } else {
            L.debug("open image with ${activityInfo.packageName} : ${activityInfo.className}")
            context.startActivity(intent)
        }
    }

    /**
     * Left swipe is disabled: zero size and no action.
     */
    override fun getLeftSwipeSize() = 0

    override fun onLeftAction() {
    }

    /**
     * The full right swipe equals the citation icon's width plus its horizontal margins, for
     * example 48 + 8 + 8 = 64 px.
     */
    override fun getRightSwipeSize() = citationIcon.let {
        val lp = it.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            it.width + lp.leftMargin + lp.rightMargin
        } else {
            it.width
        }
    }

    /**
     * Half the full swipe distance, so 32 px with the 64 px example.
     */
    override fun getCancelSwipeSize() = getRightSwipeSize() / 2

    override fun onRightAction() {
        citationAction.invoke()
    }

    /**
     * Moves the bubble by dx and grows the icon in proportion: with a swipe size of 64, dx 32
     * gives scale 0.5, and any |dx| of 64 or more gives 1.
     */
    override fun computeSwipe(dx: Float) {
        bubble.translationX = dx
        val value = min(1f, abs(dx / getRightSwipeSize()))
        citationIcon.scaleX = value
        citationIcon.scaleY = value
    }

    /**
     * Assigned in setCitationState on each bind; calling onRightAction before the first bind
     * throws because it is still uninitialized.
     */
    private lateinit var citationAction: () -> Unit
}
