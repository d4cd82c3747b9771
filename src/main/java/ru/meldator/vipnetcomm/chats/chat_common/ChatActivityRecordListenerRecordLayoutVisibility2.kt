/*
 * An animator callback that animates alpha to 0, fading the view out completely.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.view.ViewPropertyAnimator

object ChatActivityRecordListenerRecordLayoutVisibility2 : (ViewPropertyAnimator) -> Unit {

    override fun invoke(animator: ViewPropertyAnimator) {
        animator.alpha(0f)
    }
}
