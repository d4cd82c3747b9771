/*
 * Singleton error with priority 60 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorGroupChatServerDuplicate : Error(60, 0)
