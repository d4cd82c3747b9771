/*
 * An animator callback that hands the given ViewPropertyAnimator to VisibilityController's default
 * invisible animation.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.view.ViewPropertyAnimator

import ru.meldator.vipnetcomm.ui_common.view.VisibilityController

object ChatActivityOnCreate13 : (ViewPropertyAnimator) -> Unit {

    override fun invoke(animator: ViewPropertyAnimator) {
        VisibilityController.defaultInvisibleAnimate(animator)
    }
}
