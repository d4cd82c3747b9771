/*
 * Singleton error with priority 22 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorLicenseNotAvailable : Error(22, 0)
