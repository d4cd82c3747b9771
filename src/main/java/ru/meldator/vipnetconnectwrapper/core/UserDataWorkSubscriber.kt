package ru.meldator.vipnetconnectwrapper.core

/**
 * Интерфейс для получения информации о процессе импорта/экспорта пользовательских данных
 */
interface UserDataWorkSubscriber {

    /**
     * Завершение импорта/экспорта
     * @param result результат завершения работы
     */
    fun onFinish(result: ErrorCode)

    /**
     * Изменение состояния работы
     * @param total общее количество для импорта/экспорта
     * @param current текущее количество импортированных/экспортированных данных
     */
    fun onProgressChanged(total: Long, current: Long)

    /**
     * Passed to onFinish. Only NO_ERROR means success; NOT_ENOUGH_SPACE and UNKNOWN_ERROR both
     * mean the import or export did not complete.
     */
    enum class ErrorCode {
        /**
         * Операция успешно выполнена
         */
        NO_ERROR,

        /**
         * Недостаточно места на устройстве
         */
        NOT_ENOUGH_SPACE,

        /**
         * Ошибка, неизвестная системе
         */
        UNKNOWN_ERROR
    }
}
