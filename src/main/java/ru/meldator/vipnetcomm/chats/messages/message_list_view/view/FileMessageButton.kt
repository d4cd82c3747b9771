/*
 * Shows a file transfer's state as an icon layered with a progress bar, both inflated from a
 * layout. setState chooses the icon from the FileViewState. It hides the whole button when no icon
 * applies and dims it when the state offers no action. It also sets the bar from the byte counts.
 * The id from the previous setState call is kept, so repeated calls for the same id animate the
 * bar from its current value, while a new id jumps straight to the new value.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import ru.meldator.vipnetcomm.R

class FileMessageButton : FrameLayout {

    /**
     * Id from the previous setState call; it is null until the first call, so the first update
     * never animates.
     */
    private var lastId: Long?

    private val progressAnimator: ObjectAnimator

    constructor(context: Context) : super(context) {
        init(context)
        lastId = null
        // The animator looks the bar up by id, so it must be built after init has inflated the
        // layout.
        progressAnimator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progress), "progress", 0).setDuration(500)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
        lastId = null
        progressAnimator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progress), "progress", 0).setDuration(500)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
        lastId = null
        progressAnimator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progress), "progress", 0).setDuration(500)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(context)
        lastId = null
        progressAnimator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progress), "progress", 0).setDuration(500)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.chat_list_msg_file_button, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The button starts hidden until setState finds an icon for the state.
        visibility = GONE
        // mutate gives this bar its own drawable, so changes to it do not affect other views that
        // share the same drawable resource.
        findViewById<ProgressBar>(R.id.progress).progressDrawable.mutate()
    }

    fun setState(incomingId: Long, state: FileViewState, bytesSent: Long, totalBytes: Long) {
        val iconRes = when (state) {
            FileViewState.REMOTE_UPLOADING,
            FileViewState.INDETERMINATE_WAITING -> R.drawable.dot_progress
            FileViewState.NEED_CONFIRMATION_UPLOAD,
            FileViewState.PAUSED_TEMPORARY_UPLOAD -> R.drawable.ic_upload
            FileViewState.NEED_CONFIRMATION_DOWNLOAD,
            FileViewState.PAUSED_MANUALLY_DOWNLOAD,
            FileViewState.PAUSED_TEMPORARY_DOWNLOAD -> R.drawable.ic_download
            FileViewState.WAITING,
            FileViewState.PROGRESS_OUT,
            FileViewState.PAUSED_LOCKED -> R.drawable.ic_cancel
            FileViewState.PROGRESS_IN -> R.drawable.ic_pause
            FileViewState.FAILED,
            FileViewState.FINISHED,
            FileViewState.CANCELED,
            FileViewState.FAILED_NOT_SUPPORTED -> 0
        }
        // Finished, canceled and failed states map to 0, which gives no drawable and hides the
        // button below.
        val drawable = if (iconRes == 0) null else ContextCompat.getDrawable(context, iconRes)
        findViewById<ImageView>(R.id.icon).setImageDrawable(drawable)
        // Animated drawables do not run until they are started.
        if (drawable is Animatable) {
            (drawable as Animatable).start()
        }
        if (drawable == null) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            // States whose action is null, such as REMOTE_UPLOADING, are drawn at half opacity.
            val alpha = if (state.action != null) 1F else 0.5F
            findViewById<ImageView>(R.id.icon).alpha = alpha
            findViewById<ProgressBar>(R.id.progress).alpha = alpha
            // Percent done, e.g. 250 of 1000 bytes gives 25; a zero total is treated as 100.
            val value = if (totalBytes == 0L) 100 else (bytesSent.toDouble() / totalBytes * 100).toInt()
            // A first or different id means the view now shows another message, so any running
            // animation is ended and the value is set at once.
            if (lastId == null || lastId != incomingId) {
                progressAnimator.end()
                findViewById<ProgressBar>(R.id.progress).setProgress(value)
            } else {
                progressAnimator.apply {
                    // Animates from the bar's current value, so successive updates for the same id
                    // move smoothly.
                    setIntValues(findViewById<ProgressBar>(R.id.progress).progress, value)
                    start()
                }
            }
        }
        lastId = incomingId
    }
}
