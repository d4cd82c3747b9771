package ru.meldator.vipnetcomm.chats.citation;

/**
 * Callbacks for starting and cancelling a quote of a message while composing.
 */
public interface CitationActionListener {
    /**
     * Вызывается при старте рисования цитаты
     *
     * @param eventId цитаты
     * @param openKeyboard если открыть клавиатуру
     */
    void onStartCitation(long eventId, boolean openKeyboard);

    /**
     * Вызывается если была отменена цитата
     */
    void onStopCitation();

}
