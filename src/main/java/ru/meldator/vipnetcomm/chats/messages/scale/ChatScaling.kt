/*
 * Declares the lowest and highest chat text scale as file-private constants.
 */
package ru.meldator.vipnetcomm.chats.messages.scale

private const val SCALE_MIN = 1.0f

private const val SCALE_MAX = 1.75f
