/*
 * Singleton error with priority 80 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorSipServerUnavailable : Error(80, 0)
