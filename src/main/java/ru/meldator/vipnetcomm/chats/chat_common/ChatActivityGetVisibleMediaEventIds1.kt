/*
 * True only when the view's tag is a String starting with "shared_media_"; any other tag, or none,
 * gives false.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.view.View

object ChatActivityGetVisibleMediaEventIds1 : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return (view.tag as? String)?.startsWith("shared_media_") ?: false
    }
}
