/*
 * Base holder for viewer pages; subclasses call startPostponedTransitionIfRequired after loading,
 * which releases the activity's postponed enter transition and registers the end callback only
 * when the item's eventId equals the activity's fromEventId.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.ui_common.view.getActivity

sealed class MediaViewHolder<T : MediaItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bind(media: T) {}

    protected fun startPostponedTransitionIfRequired(media: T, onEndTransition: () -> Unit) {
        (itemView.getActivity() as? MediaViewActivity)?.let {
            if (it.fromEventId == media.eventId) {
                it.startPostponedEnterTransition()
                it.invokeOnEndTransition(onEndTransition)
            }
        }
    }
}
