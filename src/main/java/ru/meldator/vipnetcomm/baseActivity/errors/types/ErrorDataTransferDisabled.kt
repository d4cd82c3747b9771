/*
 * Singleton error with priority 30 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorDataTransferDisabled : Error(30, 0)
