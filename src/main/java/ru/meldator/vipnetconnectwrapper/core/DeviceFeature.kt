package ru.meldator.vipnetconnectwrapper.core

/**
 * Перечень возможностей устройства
 */
enum class DeviceFeature(val intValue: Int) {
    /**
     * Звонки через GSM
     */
    CALL(1),

    /**
     * Личные чаты
     */
    CHAT(2),

    /**
     * Групповые чаты
     */
    GROUP_CHAT(3),

    /**
     * Передача файлов
     */
    FILE_TRANSFER(4),
}
