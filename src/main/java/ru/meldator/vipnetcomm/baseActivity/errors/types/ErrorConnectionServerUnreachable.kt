/*
 * Singleton error with priority 40 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorConnectionServerUnreachable : Error(40, 0)
