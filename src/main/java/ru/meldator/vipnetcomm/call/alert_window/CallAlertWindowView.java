/*
 * Lets the presenter update and close the alert window.
 */
package ru.meldator.vipnetcomm.call.alert_window;

interface CallAlertWindowView {
    void setInfo(long contactId, String displayName, String avatarPreview);
    void closeWindow();
}
