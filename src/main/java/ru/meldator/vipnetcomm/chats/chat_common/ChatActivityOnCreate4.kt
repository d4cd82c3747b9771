/*
 * Applies VisibilityController's default visible animation to the ViewPropertyAnimator passed in,
 * with nothing else added.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.view.ViewPropertyAnimator

import ru.meldator.vipnetcomm.ui_common.view.VisibilityController

object ChatActivityOnCreate4 : (ViewPropertyAnimator) -> Unit {

    override fun invoke(animator: ViewPropertyAnimator) {
        VisibilityController.defaultVisibleAnimate(animator)
    }
}
