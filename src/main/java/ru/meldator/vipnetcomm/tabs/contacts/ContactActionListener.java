/*
 * Callbacks that a contact row raises, each carrying the id of the contact acted on.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

public interface ContactActionListener {
    void onClick(long contactId);

    void onLongClick(long contactId);

    void onCall(long contactId);

    void onChangeFavorite(long contactId);

    void onAvatarClick(long contactId);
}
