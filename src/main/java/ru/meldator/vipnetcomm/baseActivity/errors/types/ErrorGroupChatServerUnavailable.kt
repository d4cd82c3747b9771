/*
 * Singleton error with priority 62 and show delay 30_000.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorGroupChatServerUnavailable : Error(62, 30_000)
