/*
 * Singleton error with priority 50 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorPushServerNotFound : Error(50, 0)
