/*
 * A no-argument callback that has no effect when invoked.
 */
package ru.meldator.vipnetcomm.chats.chat_common

object ChatActivityOnConfirm2 : () -> Unit {

    override fun invoke() {
        /* ignore */
    }
}
