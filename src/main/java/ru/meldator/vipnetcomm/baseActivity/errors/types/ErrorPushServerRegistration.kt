/*
 * Singleton error with priority 52 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorPushServerRegistration : Error(52, 0)
