/*
 * Singleton error with priority 11 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorClientOutdated : Error(11, 0)
