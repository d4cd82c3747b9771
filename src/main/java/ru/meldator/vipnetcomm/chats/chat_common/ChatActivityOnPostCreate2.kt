/*
 * Maps a CharSequence to its trimmed String form, so " hi " becomes "hi".
 */
package ru.meldator.vipnetcomm.chats.chat_common

import io.reactivex.functions.Function

object ChatActivityOnPostCreate2 : Function<CharSequence, String> {

    override fun apply(charSequence: CharSequence): String {
        return charSequence.toString().trim()
    }
}
