/*
 * Shows a voice message row. The holder sets the voice icon once, and each bind fills the
 * description with the formatted duration. Each bind also sets a click listener that first offers
 * the click to the SelectionController and otherwise plays the file with AudioMessagePlayer.
 */
package ru.meldator.vipnetcomm.chats.media.files

import android.net.Uri

import java.io.File
import java.util.Locale

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlayer
import ru.meldator.vipnetcomm.databinding.MediaFileListItemBinding

/**
 * Представление голосового сообщения
 */
internal class VoiceListItemVH(binding: MediaFileListItemBinding, selectionController: SelectionController) : ListItemVH<VoiceListItem>(binding, selectionController) {

    init {
        binding.icon.setImageResource(R.drawable.ic_voice_message)
    }

    override fun bind(item: VoiceListItem) {
        super.bind(item)

        binding.description.text = item.duration.getDurationText()

        itemView.setOnClickListener {
            // A click that the selection controller takes does not start playback.
            if (selectionController.consumeClick(item)) return@setOnClickListener

            AudioMessagePlayer.play(itemView.context, Uri.fromFile(File(item.filePath)), item.eventId)
        }
    }

    /**
     * Получение форматированной строки с длительностью сообщения
     */
    private fun Long.getDurationText(): String {

        // Длительность сообщения в секундах
        var duration = this / 1000

        // Partial seconds are dropped. For example, 3725000 ms gives 5 s, 2 min and 1 h, shown as
        // "01:02:05", while 125000 ms gives "02:05".
        val second = duration % 60
        duration /= 60

        val minute = duration % 60
        duration /= 60

        return if (duration > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", duration, minute, second)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minute, second)
        }
    }
}
