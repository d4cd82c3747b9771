/*
 * Persists the chat text scale in a private shared-preferences file, saving it asynchronously with
 * apply and reading it back with a default of 1.0 when nothing was saved.
 */
package ru.meldator.vipnetcomm.chats.messages.scale

import android.content.Context
import android.content.SharedPreferences

class ChatScalePreferences(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun saveTextScale(scale: Float) {
        preferences.edit().putFloat(KEY_HISTORY_TEXT_SCALE, scale).apply()
    }

    val textScale: Float
        get() = preferences.getFloat(KEY_HISTORY_TEXT_SCALE, 1.0f)

    companion object {
        private const val NAME = "chat_scale_settings"
        private const val KEY_HISTORY_TEXT_SCALE = "chat_text_scale"
    }
}
