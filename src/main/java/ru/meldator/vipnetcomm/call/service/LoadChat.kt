/*
 * Fetches the chat for the current call from the chat manager by the service's chatId.
 */
package ru.meldator.vipnetcomm.call.service

internal suspend fun CallService.loadChat() = chatManager.getChat(chatId)
