/*
 * Binds a DirectoryItem to its row, showing the name and resetting the click handler on each bind
 * so that taps report the current item.
 */
package ru.meldator.vipnetcomm.backup.file_chooser

import ru.meldator.vipnetcomm.databinding.FileChooserItemDirectoryBinding

internal class DirectoryVH(private val binding: FileChooserItemDirectoryBinding, clickListener: (DirectoryItem) -> Unit) :
    FileVH<DirectoryItem>(binding.root, clickListener) {

    override fun bind(item: DirectoryItem) {
        binding.name.text = item.name
        itemView.setOnClickListener { clickListener(item) }
    }
}
