/*
 * Callback for message view holders to react when the chat's text scale changes.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

interface ChatScaleListenerViewHolder {
  fun onScaleChanged()
}
