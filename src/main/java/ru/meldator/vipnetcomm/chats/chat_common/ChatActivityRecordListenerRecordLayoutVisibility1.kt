/*
 * An animator callback that animates alpha to 1, making the view fully opaque.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.view.ViewPropertyAnimator

object ChatActivityRecordListenerRecordLayoutVisibility1 : (ViewPropertyAnimator) -> Unit {

    override fun invoke(animator: ViewPropertyAnimator) {
        animator.alpha(1f)
    }
}
