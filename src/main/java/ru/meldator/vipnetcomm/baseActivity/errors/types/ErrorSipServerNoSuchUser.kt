/*
 * Singleton error with priority 81 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorSipServerNoSuchUser : Error(81, 0)
