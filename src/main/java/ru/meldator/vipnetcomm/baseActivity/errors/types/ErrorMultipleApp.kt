/*
 * Singleton error with priority 1 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorMultipleApp : Error(1, 0)
