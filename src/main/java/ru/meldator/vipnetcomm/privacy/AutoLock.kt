/*
 * Lists the auto-lock timeout choices, each pairing a delay in milliseconds with its label string.
 * DISABLED uses Int.MAX_VALUE ms, about 24.8 days, instead of a special value.
 */
package ru.meldator.vipnetcomm.privacy

import ru.meldator.vipnetcomm.R

@Suppress("MagicNumber")
private const val MINUTE_MILLIS = 60_000L

@Suppress("MagicNumber")
enum class AutoLock(val timeMillis: Long, val stringRes: Int) {
    DISABLED(Int.MAX_VALUE.toLong(), R.string.autolock_disabled),
    /**
     * For example, FIVE_MINUTES is 5 × 60,000 = 300,000 ms.
     */
    ONE_MINUTE(1 * MINUTE_MILLIS, R.string.autolock_1_minute),
    FIVE_MINUTES(5 * MINUTE_MILLIS, R.string.autolock_5_minutes),
    TEN_MINUTES(10 * MINUTE_MILLIS, R.string.autolock_10_minutes),
    FIFTEEN_MINUTES(15 * MINUTE_MILLIS, R.string.autolock_15_minutes),
    THIRTY_MINUTES(30 * MINUTE_MILLIS, R.string.autolock_30_minutes)
}
