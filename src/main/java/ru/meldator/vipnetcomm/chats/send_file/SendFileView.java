/*
 * Receives the file-transfer flag from SendFilePresenter.
 */
package ru.meldator.vipnetcomm.chats.send_file;

interface SendFileView {

    void showFileTransferEnabled(boolean isEnabled);
}
