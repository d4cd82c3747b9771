/*
 * Singleton error with priority 20 and zero show delay.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorLicenseExpired : Error(20, 0)
