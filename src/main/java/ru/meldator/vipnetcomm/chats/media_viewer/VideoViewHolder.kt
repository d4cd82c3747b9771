/*
 * Binds a video entry into a media viewer page: Glide loads the preview image file into the
 * preview view, which gets a transition name from the event id, and the play button hands the
 * video file to an outside app for its MIME type. Play works only after bind has stored the item.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.FileProviderHelper
import ru.meldator.vipnetcomm.databinding.MediaViewVideoItemBinding
import ru.meldator.vipnetcomm.ui_common.view.getActivity

class VideoViewHolder(val binding: MediaViewVideoItemBinding) : MediaViewHolder<VideoItem>(binding.root) {

    /**
     * Last item passed to bind; null until then, so a play tap before any bind is ignored.
     */
    private var item: VideoItem? = null

    init {
        // Through as?, a host activity other than MediaViewActivity makes the tap do nothing.
        binding.preview.setOnClickListener {
            (itemView.getActivity() as? MediaViewActivity)?.toggleInfoVisibility()
        }
        binding.playButton.setOnClickListener { item?.let(::play) }
    }

    override fun bind(media: VideoItem) {
        super.bind(media)
        item = media
        binding.preview.transitionName = MediaViewActivity.getMediaTransitionName(media.eventId)

        Glide.with(binding.preview)
            .load(File(media.previewPath))
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Runs on failure as well as on success, so the same
                    // startPostponedTransitionIfRequired step happens whether or not the preview
                    // file loads; returning false leaves Glide to put the image or error drawable
                    // into the view.
                    startPostponedTransitionIfRequired(media) { }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    startPostponedTransitionIfRequired(media) { }
                    return false
                }
            })
            .into(binding.preview)
    }

    /**
     * The video is played by an outside player through a content URI with read permission.
     */
    private fun play(media: VideoItem) {
        val context = itemView.context
        // FileProviderHelper turns the file path into a content URI, and the read flag lets the
        // receiving app open it.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProviderHelper.getUri(context, File(media.filePath)), media.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            L.error("no player for ${media.mimeType}")
            Toast.makeText(context, R.string.open_upload_file_error, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private val L = LoggerFactory.getLogger(VideoViewHolder::class.java.simpleName)

        /**
         * attachToRoot is false because the RecyclerView attaches the row itself.
         */
        fun create(parent: ViewGroup) = VideoViewHolder(
            MediaViewVideoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }
}
