package ru.meldator.vipnetconnectwrapper.chatManager;

/**
 * ChatInfo.MAX_SIZE adds one per constant, so adding a constant changes it.
 */
public enum ChatFeature {
    /**
     * Можно звонить
     */
    CALL,

    /**
     * Можно отправлять файлы
     */
    FILE_TRANSFER,

    /**
     * Можно звонить по видеосвязи
     */
    VIDEO_CALL,

    /**
     * Можно звонить на внешние номера телефонов
     */
    EXTERNAL_CALL
}
