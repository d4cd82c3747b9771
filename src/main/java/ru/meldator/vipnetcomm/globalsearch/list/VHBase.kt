/*
 * Base holder; ButterKnife binds the annotated views in the constructor, so they are set before
 * bind(item) runs.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

abstract class VHBase<T : ListItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        ButterKnife.bind(this, itemView)
    }

    abstract fun bind(item: T)
}
