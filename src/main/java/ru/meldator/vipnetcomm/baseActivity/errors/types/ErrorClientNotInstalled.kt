/*
 * Singleton error with priority 10 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorClientNotInstalled : Error(10, 0)
