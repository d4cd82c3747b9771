/*
 * Tells P2P chats apart from GROUP chats, the only two kinds.
 */
package ru.meldator.vipnetcomm.chats.chat_common

enum class ChatType {
    P2P, GROUP
}
