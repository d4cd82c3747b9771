/*
 * Callback contract for beginning an edit of an event by id, optionally keeping current text, and
 * for ending it.
 */
package ru.meldator.vipnetcomm.chats.editing;

public interface EditingActionListener {
    void onStartEditing(long eventId, boolean preserveText);
    void onStopEditing();
}
