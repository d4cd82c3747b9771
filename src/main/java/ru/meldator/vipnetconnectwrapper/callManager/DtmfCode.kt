package ru.meldator.vipnetconnectwrapper.callManager

/**
 * Код для отправки через DTMF
 */
enum class DtmfCode {

    /**
     * Код 0
     */
    CODE_0,

    /**
     * Код 1
     */
    CODE_1,

    /**
     * Код 2
     */
    CODE_2,

    /**
     * Код 3
     */
    CODE_3,

    /**
     * Код 4
     */
    CODE_4,

    /**
     * Код 5
     */
    CODE_5,

    /**
     * Код 6
     */
    CODE_6,

    /**
     * Код 7
     */
    CODE_7,

    /**
     * Код 8
     */
    CODE_8,

    /**
     * Код 9
     */
    CODE_9,

    /**
     * Код *
     */
    CODE_ASTERISK,

    /**
     * Код #
     */
    CODE_SHARP
}
