/*
 * Singleton error with priority 82 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorSipServerRegistration : Error(82, 0)
