/*
 * Singleton error with priority 83 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorSipServerUserConflict : Error(83, 0)
