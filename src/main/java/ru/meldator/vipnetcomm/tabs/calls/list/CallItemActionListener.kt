package ru.meldator.vipnetcomm.tabs.calls.list

import android.view.View

import ru.meldator.vipnetcomm.common.events.last_event.LastEventCall

/**
 * Body clicks pass the contact and its calls. Send clicks take only the chat id. Delete gets the
 * chat and every call id.
 */
interface CallItemActionListener {
    /**
     * Нажатие на тело позвонить
     */
    fun onVipnetCallBodyClicked(view: View, contactId: Long, calls: List<LastEventCall>)
    /**
     * Нажатие на тело позвонить
     */
    fun onSipCallBodyClicked(view: View, contactId: Long, calls: List<LastEventCall>)
    /**
     * Нажатие на иконку vipnet
     */
    fun onVipnetCallSendClicked(chatId: Long)

    /**
     * Нажатие на иконку sip
     */
    fun onSipCallSendClicked(chatId: Long)

    /**
     * Нажатие на кнопку удалить
     */
    fun onCallDeleteClicked(chatId: Long, callIds: List<Long>)
}
