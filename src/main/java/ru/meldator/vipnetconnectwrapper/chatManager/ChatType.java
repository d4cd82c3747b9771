package ru.meldator.vipnetconnectwrapper.chatManager;

/**
 * Описание типов диалогов
 */
public enum ChatType {
    /** Обычный диалог между двумя контактами */
    P2P,
    /** Широковещательная рассылка */
    BROADCAST,
    /** Групповой диалог */
    GROUP,
    /** Обмен сообщениями в не-IMC режиме */
    EXTERNAL
}
