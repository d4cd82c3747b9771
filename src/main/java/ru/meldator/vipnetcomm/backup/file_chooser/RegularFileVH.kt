/*
 * Binds a RegularFileItem to a file row: its name, its size in megabytes, a short date and an icon
 * picked by extension, plus a click handler that reports the item.
 */
package ru.meldator.vipnetcomm.backup.file_chooser

import java.util.Date
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.FileChooserItemRegularFileBinding

internal class RegularFileVH(private val binding: FileChooserItemRegularFileBinding, clickListener: (RegularFileItem) -> Unit) :
    FileVH<RegularFileItem>(binding.root, clickListener) {
    /**
     * The unit label is read once per holder rather than on every bind.
     */
    private val metricMb = itemView.context.getString(R.string.filesize_metric_mb)

    override fun bind(item: RegularFileItem) {
        binding.name.text = item.name
        // For example, 1572864 bytes shows as "1.50" followed by the label; the default locale
        // decides the decimal separator.
        binding.size.text = String.format("%1\$.2f%2\$s", item.size / 1024f / 1024f, metricMb)
        // Prints day.month.two-digit-year, each with two digits, from the time as epoch
        // milliseconds.
        binding.date.text = String.format("%1\$td.%1\$tm.%1\$ty", Date(item.time))
        // The extension check ignores case, so "DATA.BKP" also gets the backup icon.
        binding.icon.setBackgroundResource(
            if (item.name.endsWith(".bkp", true)) R.drawable.ic_backup
            else R.drawable.ic_document)
        itemView.setOnClickListener { clickListener(item) }
    }
}
