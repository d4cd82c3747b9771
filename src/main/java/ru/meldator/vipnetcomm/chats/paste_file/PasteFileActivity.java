/*
 * Lets the message field accept a pasted file: the paste is allowed while hasFileTransferFeature
 * is true, and the pasted uri opens the file comment dialog as a one-item list.
 */
package ru.meldator.vipnetcomm.chats.paste_file;

import android.os.Bundle;

import java.util.Collections;

import kotlin.Unit;

import ru.meldator.vipnetcomm.chats.send_file.SendFileActivity;

public abstract class PasteFileActivity extends SendFileActivity {
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate; the first lambda rereads hasFileTransferFeature on each
        // call, and the second must return Unit.INSTANCE as a Kotlin function type.
        getEditMessageField().enablePasteFile(
                () -> hasFileTransferFeature,
                uri -> {
                    showFileCommentDialog(Collections.singletonList(uri), true);
                    return Unit.INSTANCE;
                });
    }
}
