/*
 * Gives access to three lists of error sources. The always-shown ones are produced whether or not
 * errors exist, and manual-check sources form their own list.
 */
package ru.meldator.vipnetcomm.baseActivity.errors

import ru.meldator.vipnetcomm.baseActivity.errors.sources.ErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.ManualCheckErrorSource

interface ErrorSourceHolder {
    /**
     * Источники ошибок, генерирующиеся вне зависимости наличия ошибок
     * */
    val alwaysShownSources: List<ErrorSource>

    val settingsRelativeShownSources: List<ErrorSource>
    val manualCheckSources: List<ManualCheckErrorSource>
}
