/*
 * Singleton error with priority 51 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorPushServerDuplicate : Error(51, 0)
