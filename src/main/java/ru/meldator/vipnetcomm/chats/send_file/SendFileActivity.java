/*
 * Lets a chat screen attach files. An attach button toggles a selection panel whose gallery, file
 * and camera modes start other activities, and their results come back through onActivityResult as
 * a list of URIs. Each URI is checked against a size limit, the active citation is resolved on a
 * background thread, and a comment dialog is shown. The dialog's send callback turns the URIs into
 * send infos and passes them to FileSender. A presenter watches the chat's features to show or
 * hide the button, and the camera output path survives recreation through saved state.
 */
package ru.meldator.vipnetcomm.chats.send_file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.chats.ChatComponent;
import ru.meldator.vipnetcomm.chats.FileCommentDialog;
import ru.meldator.vipnetcomm.chats.citation.CitationInfo;
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField;
import ru.meldator.vipnetcomm.chats.messages.message_action.MessageActionActivity;
import ru.meldator.vipnetcomm.chats.select_file.CommonSelectMode;
import ru.meldator.vipnetcomm.chats.select_file.GallerySelectMode;
import ru.meldator.vipnetcomm.chats.select_file.PhotoSelectMode;
import ru.meldator.vipnetcomm.chats.select_file.SelectFileLayout;
import ru.meldator.vipnetcomm.chats.select_file.SelectFileMode;
import ru.meldator.vipnetcomm.contact_mention_utils.ContactMentionUtilsKt;
import ru.meldator.vipnetcomm.file_sender.FileSender;
import ru.meldator.vipnetcomm.file_sender.SendCompressedImageInfo;
import ru.meldator.vipnetcomm.file_sender.SendFileInfo;
import ru.meldator.vipnetcomm.markup_text.ConnectSpansParser;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.ui_common.files.UriUtilsKt;

public abstract class SendFileActivity extends MessageActionActivity implements SendFileView, FileCommentDialog.DialogListener {

    /**
     * Bundle key under which onSaveInstanceState stores photoCapturePath and onCreate reads it
     * back.
     */
    private static final String KEY_STATE_PHOTO_CAPTURE_PATH = "state_photo_capture_path";

    /**
     * Passed to PhotoSelectMode for the camera permission prompt and matched in
     * onRequestPermissionsResult before the camera starts.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 0b1110000001;

    /**
     * Gallery and file results share one branch in onActivityResult, and only the gallery code
     * marks images for compression.
     */
    private static final int FILE_SELECT_REQUEST_CODE = 1;
    private static final int IMAGE_SELECT_REQUEST_CODE = 2;
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 3;

    /**
     * The limit is MAX_FILE_SIZE_GB times GB_IN_BYTES_MULTIPLIER, and the int is widened to long,
     * so 10 * 1073741824 gives 10737418240 bytes without overflow.
     */
    private static final int MAX_FILE_SIZE_GB = 10;
    private static final long GB_IN_BYTES_MULTIPLIER = 1073741824L;
    private static final Logger L = LoggerFactory.getLogger(SendFileActivity.class.getSimpleName());

    protected abstract View getAttachButton();
    protected abstract EditMessageField getEditMessageField();
    protected abstract SelectFileLayout getSelectFileLayout();

    @Inject RxChatManager rxChatManager;
    @Inject RxEventManager rxEventManager;

    /**
     * Filled with MAX_FILE_SIZE_GB for the too-large toast in checkOnMaxFileSize.
     */
    @BindString(R.string.message_max_filesize) String maxFileSizeFormat;
    /**
     * Last value pushed by the presenter, readable by subclasses.
     */
    protected boolean hasFileTransferFeature;

    private SendFilePresenter presenter;
    private PhotoSelectMode photoSelectMode;
    /**
     * Set through PhotoSelectMode's callback and read when the camera result returns.
     */
    private String photoCapturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be destroyed while the camera app is in front, so restoring the path
        // here makes it available again when onActivityResult runs.
        if (savedInstanceState != null) {
            photoCapturePath = savedInstanceState.getString(KEY_STATE_PHOTO_CAPTURE_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoCapturePath != null) {
            outState.putString(KEY_STATE_PHOTO_CAPTURE_PATH, photoCapturePath);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Binding and injection must come before the presenter is built, because it needs the
        // injected rxChatManager.
        ButterKnife.bind(this);
        ((ChatComponent.Holder) getApplication()).getChatComponent().inject(this);
        presenter = new SendFilePresenter(this, getChatId(), rxChatManager);
        initSelectFileLayout();
        // onBackPressed closes the panel first when it is open.
        getAttachButton().setOnClickListener(v -> getSelectFileLayout().toggle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter listens to chat features only between onResume and onPause.
        presenter.onResume();
    }
    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and camera sessions send nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case FILE_SELECT_REQUEST_CODE:
            case IMAGE_SELECT_REQUEST_CODE:

                List<Uri> selectedFileUris = new ArrayList<>();
                // Pickers return URIs in three shapes: ClipData for several items, a single data
                // URI, or a FILE extra of file-system paths that are turned into file URIs.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        selectedFileUris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    selectedFileUris.add(data.getData());
                } else if (data.getExtras() != null) {
                    String[] files = (String[]) data.getExtras().get("FILE");
                    // A FILE extra without a string array ends handling with no dialog.
                    if (files == null) {
                        return;
                    }
                    for (String str : files) {
                        selectedFileUris.add(Uri.fromFile(new File(str)));
                    }
                }

                // Only gallery picks ask for compression.
                showFileCommentDialog(selectedFileUris, requestCode == IMAGE_SELECT_REQUEST_CODE);
                break;
            case IMAGE_CAPTURE_REQUEST_CODE:
                // A camera result carries no data of its own, so the photo is read from the stored
                // path and is always marked for compression.
                if (photoCapturePath != null) {
                    showFileCommentDialog(Collections.singletonList(Uri.fromFile(new File(photoCapturePath))), true);
                } else {
                    L.error("photo capture path is null");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!getSelectFileLayout().isDismissed()) {
            getSelectFileLayout().dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onClickFileSend(List<Uri> uris, Editable editable, Long citedEventId, boolean needCompress) {
        // The field and the citation are emptied before the files are queued.
        getEditMessageField().setText("");
        onStopCitation();
        // Mentions and markup come from the editable handed over by the dialog.
        List mentionContactIds = new ArrayList<>(ContactMentionUtilsKt.getMentionContactIds(editable));
        String text = ConnectSpansParser.INSTANCE.toTags(editable).trim();
        long chatId = getChatId();
        ContentResolver contentResolver = getContentResolver();
        List infos = Stream.of(uris).map(uri -> {
            // For example, image/jpeg becomes a SendCompressedImageInfo when compression is
            // requested, while application/pdf stays a SendFileInfo even in a gallery pick.
            if (needCompress && UriUtilsKt.getMimeType(contentResolver, uri).startsWith("image")) {
                return new SendCompressedImageInfo(chatId, uri);
            } else {
                return new SendFileInfo(chatId, uri);
            }
        }).toList();

        // Subscribed with no handlers, which is why the lint check on the ignored result is
        // suppressed.
        FileSender.INSTANCE.sendFiles(this, infos, text, mentionContactIds, citedEventId).subscribe();
    }

    public void showFileCommentDialog(List<Uri> uris, boolean needCompress) {
        // If any URI fails the size check, no dialog appears and the toast from checkOnMaxFileSize
        // is the only feedback.
        if (Stream.of(uris).allMatch(this::checkOnMaxFileSize)) {
            // The cited id is read on subscription and the citation is built on the io scheduler.
            // On any failure, including a null id that fromCallable rejects, the dialog still
            // opens on the main thread without a citation.
            Single.fromCallable(this::getActiveCitedEventId)
                    .observeOn(Schedulers.io())
                    .flatMap(citedEventId -> CitationInfo.create(citedEventId, rxEventManager, ContactCache.getInstance(this)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(citationInfo -> showFileCommentDialogUnsafe(uris, citationInfo, needCompress),
                            throwable -> showFileCommentDialogUnsafe(uris, null, needCompress));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the prompt was interrupted, so only a granted first
        // result starts the camera.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoSelectMode.startCameraActivity();
        }
    }

    private void showFileCommentDialogUnsafe(List<Uri> uris, CitationInfo citationInfo, boolean needCompress) {
        // The dialog starts with the message field's current text converted to tags.
        FileCommentDialog dialog = FileCommentDialog.constructInstance(uris, ConnectSpansParser.INSTANCE.toTags(getEditMessageField().getText()), needCompress, getChatId(), citationInfo);
        // The dialog can still be added when the result arrives after state was saved, where
        // commit would throw.
        getSupportFragmentManager()
                .beginTransaction()
                .add(dialog, FileCommentDialog.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void showFileTransferEnabled(boolean isEnabled) {
        // GONE also removes the button from the layout, so the panel cannot be toggled while file
        // transfer is off.
        hasFileTransferFeature = isEnabled;
        getAttachButton().setVisibility(hasFileTransferFeature ? View.VISIBLE : View.GONE);
    }

    private void initSelectFileLayout() {
        SelectFileLayout selectFileLayout = getSelectFileLayout();
        // Each mode gets the panel's dismiss as a callback. The photo mode is kept for the
        // permission callback and reports its capture path through the lambda.
        selectFileLayout.init(
                new SelectFileMode[]{
                        new GallerySelectMode(this, IMAGE_SELECT_REQUEST_CODE, selectFileLayout::dismiss),
                        new CommonSelectMode(this, FILE_SELECT_REQUEST_CODE, selectFileLayout::dismiss),
                        photoSelectMode = new PhotoSelectMode(this, IMAGE_CAPTURE_REQUEST_CODE, REQUEST_CODE_CAMERA_PERMISSION, selectFileLayout::dismiss, photoPath -> photoCapturePath = photoPath)
                }
        );
    }

    protected boolean checkOnMaxFileSize(Uri uri) {
        try {
            // A size equal to the limit passes: exactly 10737418240 bytes is accepted, and one
            // byte more shows the toast.
            boolean uriIsCorrect = UriUtilsKt.getFileInfo(getContentResolver(), uri).getSize() <= MAX_FILE_SIZE_GB * GB_IN_BYTES_MULTIPLIER;
            if (!uriIsCorrect) {
                Toast.makeText(this, String.format(maxFileSizeFormat, MAX_FILE_SIZE_GB), Toast.LENGTH_LONG).show();
            }
            return uriIsCorrect;
        } catch (Exception ex) {
            // A failure to read the file info is logged, reported with the URI, and the file is
            // rejected.
            L.error(ex.toString(), ex);
            Toast.makeText(this, getString(R.string.sendfile_uri_error_message) + ": " + uri, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
