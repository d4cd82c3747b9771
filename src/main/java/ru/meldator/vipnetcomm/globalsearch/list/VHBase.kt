package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

internal abstract class VHBase<in T : ListItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        ButterKnife.bind(this, itemView)
    }

    abstract fun bind(item: T)
}
