/*
 * Binds one media row: it loads the preview image, shows the selection state and a play icon for
 * videos, and wires tap and long-press handling. Taps and long-presses are first offered to the
 * SelectionController. An unconsumed tap opens MediaViewActivity with the preview as the shared
 * view. The foreground drawable from the inflated layout is kept at construction, because binding
 * clears it on unselected rows and a recycled holder must be able to restore it.
 */
package ru.meldator.vipnetcomm.chats.media.media

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.FileProviderHelper
import ru.meldator.vipnetcomm.chats.media.ChatMediaActivity
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity
import ru.meldator.vipnetcomm.ui_common.view.getActivity
import org.slf4j.LoggerFactory
import java.io.File

class MediaListItemVH(
    view: View,
    private val selectionController: SelectionController,
    private val chatId: Long
) : RecyclerView.ViewHolder(view) {

    companion object {
        private val L = LoggerFactory.getLogger(MediaListItemVH::class.java.simpleName)
    }

    @BindView(R.id.preview)
    protected lateinit var preview: ImageView

    @BindView(R.id.checkbox)
    protected lateinit var checkbox: View

    @BindView(R.id.playIcon)
    protected lateinit var playIcon: View

    private val selectedForeground: Drawable

    init {
        ButterKnife.bind(this, view)
        // Must run after ButterKnife.bind, since preview is lateinit and only assigned by binding.
        selectedForeground = preview.foreground
    }

    fun bind(
        item: MediaListItem
    ) {

        // The same placeholder shows while loading and on failure, so a missing preview file still
        // leaves a sized tile.
        Glide.with(preview)
            .load(File(item.previewPath))
            .placeholder(R.drawable.preview_placeholder)
            .error(R.drawable.preview_placeholder)
            .into(preview)

        itemView.setOnClickListener {
             // The viewer opens only when consumeClick returns false. The list of visible event
             // ids is null when the hosting activity is not a ChatMediaActivity.
             if (!selectionController.consumeClick(item)) {
                 MediaViewActivity.start(
                     itemView.context,
                     chatId,
                     item.eventId,
                     itemView.getActivity(),
                     preview,
                     (itemView.getActivity() as? ChatMediaActivity)?.getVisibleMediaEventIds()
                 )
             }
        }

        itemView.setOnLongClickListener {
            // The controller's result is returned to the view, so returning true marks the
            // long-press as handled and no click follows.
            selectionController.consumeLongClick(item)
        }

        // Both branches set the checkbox and the foreground, because recycled holders keep
        // whatever state the previous item left.
        if (selectionController.isSelected(item.eventId, item.attachId)) {
            checkbox.visibility = View.VISIBLE
            preview.foreground = selectedForeground
        } else {
            checkbox.visibility = View.GONE
            preview.foreground = null
        }


        // Tags the preview with the transition name MediaViewActivity derives from this event id,
        // the same view passed to start above.
        preview.tag = MediaViewActivity.getMediaTransitionName(item.eventId)
        // Only the MIME prefix is checked, so any type beginning with "video" shows the play icon.
        playIcon.visibility = if (item.mimeType.startsWith("video")) View.VISIBLE else View.GONE
    }

    private fun openFile(context: Context, filePath: String, mimeType: String) {
        L.debug("open file, path: {}, mime type: {}", filePath, mimeType)
        if (filePath.isEmpty()) {
            Toast.makeText(context, R.string.filetransfer_open_error_message, Toast.LENGTH_SHORT)
                .show()
            return
        }

        val file = File(filePath)
        L.debug(
            "on open file: exists={}, isFile={}, canRead={}",
            file.exists(),
            file.isFile,
            file.canRead()
        )
        val uri = FileProviderHelper.getUri(context, file)
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            setDataAndType(uri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                context.getString(R.string.open_upload_file_error),
                Toast.LENGTH_SHORT
            ).show()
        } catch (t: Throwable) {
            L.error(t.toString(), t)
        }
    }
}
