/*
 * Singleton error with priority 31 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorSipPortAlreadyBinded : Error(31, 0)
