/*
 * Shows one image page of the media viewer. Binding loads the file at filePath through Glide and,
 * whether the load succeeds or fails, asks the base class to start the activity's postponed
 * shared-element enter transition. Taps toggle the activity's info overlay, and clearState resets
 * the image view when the adapter detaches the holder.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import ru.meldator.vipnetcomm.databinding.MediaViewImageItemBinding
import ru.meldator.vipnetcomm.ui_common.view.getActivity

class ImageViewHolder(val binding: MediaViewImageItemBinding) : MediaViewHolder<ImageItem>(binding.root) {

    init {
        // Registered once per holder rather than on each bind; nothing happens when the host
        // activity is not a MediaViewActivity.
        binding.image.tapListener = {
            (itemView.getActivity() as? MediaViewActivity)?.toggleInfoVisibility()
        }
    }

    override fun bind(media: ImageItem) {
        super.bind(media)
        // Keyed by eventId so each page has its own transition name.
        binding.image.transitionName = MediaViewActivity.getMediaTransitionName(media.eventId)

        val file = File(media.filePath)
        Glide.with(binding.image)
            .load(file)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load must still release the postponed transition, or the entering
                    // screen would stay held back.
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
                    startPostponedTransitionIfRequired(media) {
                        // makes image visible after the transition ends
                        binding.image.post {
                            resource?.setVisible(true, true)
                        }
                    }
                    // Returning false lets Glide still place the resource into the target itself.
                    return false
                }
            })
            .into(binding.image)
    }

    fun clearState() {
        binding.image.immediateToInitialState()
    }

    companion object {
        fun create(parent: ViewGroup) = ImageViewHolder(
            MediaViewImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }
}
