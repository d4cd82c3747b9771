/*
 * Singleton error with priority 12 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorAutoStopped : Error(12, 0)
