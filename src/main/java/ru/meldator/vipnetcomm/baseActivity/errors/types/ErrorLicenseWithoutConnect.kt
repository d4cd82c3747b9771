/*
 * Singleton error with priority 21 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorLicenseWithoutConnect : Error(21, 0)
