package ru.meldator.vipnetcomm.tabs.chats.fab

import android.content.Context
import io.reactivex.Observable
import ru.meldator.vipnetcomm.rxwrapper.RxCore

/**
 * The "new group" button is shown only when the core reports group chats as available.
 */
object GroupChatButtonVisibility {
    @JvmStatic
    fun visibility(context: Context): Observable<Boolean> =
        RxCore.getInstance(context).rxContactManager.isGroupChatAvailable().toObservable()
}
