package ru.meldator.vipnetcomm.chats.citation;

/**
 * Callbacks for starting and cancelling a quote of a message while composing.
 */
public interface CitationActionListener {
    /**
     * Вызывается при старте рисования цитаты
     *
     * @param eventId цитаты
     * @param fromDraft если цитата восстановлена из черновика, клавиатура не открывается
     */
    void onStartCitation(long eventId, boolean fromDraft);

    /**
     * Вызывается если была отменена цитата
     */
    void onStopCitation();

}
