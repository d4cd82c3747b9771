/*
 * Singleton error with priority 13 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorNotLaunched : Error(13, 0)
