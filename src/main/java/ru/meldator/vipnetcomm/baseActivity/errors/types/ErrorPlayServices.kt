/*
 * Singleton error with priority 70 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorPlayServices : Error(70, 0)
