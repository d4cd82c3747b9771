/*
 * Sealed base view holder that pairs each FileItem subtype with a typed click listener, which
 * subclasses call from bind.
 */
package ru.meldator.vipnetcomm.backup.file_chooser

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal sealed class FileVH<T : FileItem>(
    view: View,
    val clickListener: (T) -> Unit
) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
