package ru.meldator.vipnetcomm.baseActivity.errors.show

import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails

/**
 * Класс, который по переданным ошибкам
 * должен генерировать [ErrorDetails]
 * для отображения пользователю.
 */
abstract class ErrorDetailsGenerator {

    /**
     * Список ошибок, которые обрабатывает текущий генератор.
     */
    abstract val consumingErrors: Set<Error>

    /**
     * Throws IllegalArgumentException for any error outside consumingErrors. A null result means
     * no details were built, e.g. every checked permission is granted.
     */
    fun generate(error: Error): ErrorDetails? {
        if (consumingErrors.contains(error).not()) {
            throw IllegalArgumentException("Unsupported error: $error")
        }

        return buildErrorDetails(error)
    }

    protected abstract fun buildErrorDetails(error: Error): ErrorDetails?
}
