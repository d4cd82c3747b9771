/*
 * Singleton error with priority 84 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorSipServerInternal : Error(84, 0)
