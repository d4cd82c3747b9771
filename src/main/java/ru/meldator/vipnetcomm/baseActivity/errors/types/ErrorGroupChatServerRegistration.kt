/*
 * Singleton error with priority 61 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorGroupChatServerRegistration : Error(61, 0)
