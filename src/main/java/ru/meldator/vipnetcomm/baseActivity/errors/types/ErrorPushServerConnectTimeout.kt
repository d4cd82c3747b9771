/*
 * Singleton error with priority 53 and show delay 30_000.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

object ErrorPushServerConnectTimeout : Error(53, 30_000)
