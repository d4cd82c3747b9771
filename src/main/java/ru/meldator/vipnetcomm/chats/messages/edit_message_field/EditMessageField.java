/*
 * Message composer field built on an EditText. Text watchers and a selection hook run on every
 * edit and cursor move. Custom action-mode callbacks and the context menu add paste-file and
 * markup entries, Ctrl+Enter runs a caller-supplied action, and images committed by the keyboard
 * are sent straight to the chat. Typing notifications come from a TypingSender whose sending
 * follows window attachment. Set the chat id before activateTypingSending and before the keyboard
 * commits content, since both use chatId at that moment.
 */
package ru.meldator.vipnetcomm.chats.messages.edit_message_field;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.contact_mention_utils.ContactNotificationRemoveTextWatcher;
import ru.meldator.vipnetcomm.contact_mention_utils.ContactNotificationSelectionController;
import ru.meldator.vipnetcomm.custom_smiles.EmoticTextWatcher;
import ru.meldator.vipnetcomm.file_sender.FileSender;
import ru.meldator.vipnetcomm.file_sender.SendIMEContentInfo;
import ru.meldator.vipnetcomm.markup_text.MarkupActionModeCallback;
import ru.meldator.vipnetcomm.markup_text.MarkupTextMenu;
import ru.meldator.vipnetcomm.util.MessageSpanSetter;

public class EditMessageField extends AppCompatEditText {
    private Runnable ctrlEnterAction;
    private static final String[] SUPPORTED_CONTENT_MIME_TYPES = {"image/*"};
    private TypingSender typingSender;
    private long chatId;
    /**
     * Until enablePasteFile is called, file paste is reported as unavailable and pasted URIs are
     * ignored.
     */
    private Function0<Boolean> hasFileTransferFeature = () -> false;
    private Function1<Uri, Unit> onPasteUri = (uri) -> Unit.INSTANCE;

    public EditMessageField(Context context) {
        this(context, null);
    }

    public EditMessageField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PasteActionModeCallback pasteActionModeCallback;
    public EditMessageField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, R.attr.editTextStyle);
        addTextChangedListener(new CutTailTextWatcher());
        addTextChangedListener(new EmoticTextWatcher(context));
        addTextChangedListener(new ContactNotificationRemoveTextWatcher());

        // This callback captures the default paste handlers; enablePasteFile replaces it with one
        // built from the real handlers.
        this.pasteActionModeCallback = new PasteActionModeCallback(this, hasFileTransferFeature, onPasteUri);
        setCustomInsertionActionModeCallback(pasteActionModeCallback);
        // Items the markup callback forwards go to whichever paste callback the field holds at
        // click time, so a later enablePasteFile also takes effect here.
        setCustomSelectionActionModeCallback(new MarkupActionModeCallback(this, (mode, item) -> {
            if (pasteActionModeCallback != null) {
                return pasteActionModeCallback.onActionItemClicked(mode, item);
            }
            return false;
        }));

    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // Entries are added only when the platform already built a menu; the markup group also
        // needs a non-empty selection, e.g. start 3 and end 7.
        if (menu.size() > 0) {
            PasteInMessageFieldMenu.INSTANCE.fillMenu(getContext(), menu, hasFileTransferFeature.invoke(), item ->
                    PasteInMessageFieldMenu.INSTANCE.onMenuActionClicked(this, item.getItemId(), hasFileTransferFeature.invoke(), onPasteUri::invoke));
            if (getSelectionEnd() != getSelectionStart()) {
                MarkupTextMenu.INSTANCE.fillMenu(getContext(), menu, item ->
                        MarkupTextMenu.INSTANCE.onMenuActionClicked(this, item.getItemId()));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+Enter is consumed only when an action is set; otherwise it falls through to the
        // default key handling.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && event.isCtrlPressed()) {
            if (ctrlEnterAction != null) {
                ctrlEnterAction.run();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        if (text != null) {
            // Runs after the base handling on every selection change and is skipped while the
            // field has no text object.
            ContactNotificationSelectionController.INSTANCE.correctSelection(text, selStart, selEnd);
        }
    }

    public void enablePasteFile(Function0<Boolean> hasFileTransferFeature,
                                Function1<Uri, Unit> onPasteUri) {
        this.hasFileTransferFeature = hasFileTransferFeature;
        this.onPasteUri = onPasteUri;
        this.pasteActionModeCallback = new PasteActionModeCallback(this, hasFileTransferFeature, onPasteUri);
        setCustomInsertionActionModeCallback(pasteActionModeCallback);
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setCtrlEnterAction(Runnable ctrlEnterAction) {
        this.ctrlEnterAction = ctrlEnterAction;
    }

    /**
     * Creates the sender at most once, capturing the current chatId; if the view is not yet
     * attached, sending starts later in onAttachedToWindow.
     */
    public void activateTypingSending() {
        if (this.typingSender == null) {
            this.typingSender = new TypingSender(getContext(), this, chatId);
            if (isAttachedToWindow()) {
                typingSender.startSending();
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Wrap the returned InputConnection so image content committed by the keyboard is sent to the chat.
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        EditorInfoCompat.setContentMimeTypes(editorInfo, SUPPORTED_CONTENT_MIME_TYPES);
        final InputConnectionCompat.OnCommitContentListener callback = (inputContentInfo, flags, opts) -> {
            // On API 25 and later read access must be requested first; if that fails, returning
            // false tells the keyboard the content was not accepted.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    try {
                        inputContentInfo.requestPermission();
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
            Uri linkUri = inputContentInfo.getContentUri();
            // The image is sent with an empty caption on an io thread, and the URI permission is
            // released once sending finishes or fails.
            FileSender.INSTANCE.sendFiles(
                    getContext(),
                    Collections.singletonList(new SendIMEContentInfo(chatId, linkUri, inputContentInfo.getDescription().getMimeType(0))),
                    "",
                    null,
                    null)
                    .doFinally(inputContentInfo::releasePermission)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
            // True is returned as soon as sending is scheduled, before it completes.
            return true;
        };

        ic = InputConnectionCompat.createWrapper(ic, editorInfo, callback);
        return ic;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set from code is converted to spans and the cursor is placed at its end, e.g. after
        // setting 10 characters the cursor sits at 10.
        Spannable sb = MessageSpanSetter.getSpannable(getContext(), text);
        Selection.setSelection(sb, sb.length());
        super.setText(sb, type);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts typing events after each reattach, since detaching disposed them.
        if (typingSender != null) {
            typingSender.startSending();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing before the base detach stops events from a view that is leaving the window.
        if (typingSender != null) {
            typingSender.stopSending();
        }
        super.onDetachedFromWindow();
    }

}
