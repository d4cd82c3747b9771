/*
 * Callback with two long ids: a registered message id and a citation id.
 */
package ru.meldator.vipnetcomm.chats.citation;

public interface CitationClickListener {
    void onCitationClick(long registeredMessageId, long citationId);
}
