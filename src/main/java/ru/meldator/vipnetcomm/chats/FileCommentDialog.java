/*
 * Dialog that previews files about to be sent and lets the user add a comment, optionally with a
 * cited message and contact mentions. Arguments set by constructInstance are read in onCreate,
 * then onCreateDialog inflates and binds the layout, resolves file details, picks a single-image
 * or file-list preview and wires the send paths. The send button and Ctrl+Enter in the comment
 * both end in onSendAction, which hands the URIs, the comment text, the cited event id and the
 * compression flag to a host activity implementing DialogListener.
 */
package ru.meldator.vipnetcomm.chats;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.chats.citation.CitationInfo;
import ru.meldator.vipnetcomm.chats.citation.CitationViewHolder;
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField;
import ru.meldator.vipnetcomm.contact_mention_selector.base.SelectContactToNotifyListener;
import ru.meldator.vipnetcomm.contact_mention_selector.helpers.SelectionToNotifyShowController;
import ru.meldator.vipnetcomm.contact_mention_utils.ContactMentionUtilsKt;
import ru.meldator.vipnetcomm.ui_common.files.FileInfo;
import ru.meldator.vipnetcomm.ui_common.files.UriUtilsKt;
import ru.meldator.vipnetcomm.util.MessageSpanSetter;

public class FileCommentDialog extends DialogFragment implements SelectContactToNotifyListener {
    private static final Logger LOG = LoggerFactory.getLogger(FileCommentDialog.class.getSimpleName());
    private static final String KEY_ARG_FILE_URIS = "file_uris";
    private static final String KEY_ARG_COMMENT = "comment";
    private static final String KEY_ARG_COMPRESS_IMAGES = "compress_images";
    private static final String KEY_ARG_CHAT_ID = "chat_id";
    private static final String KEY_ARG_CITATION_INFO = "citation_info";
    private static final int BYTES_IN_KBYTE = 1024;
    private static final int BYTES_IN_MBYTE = 1024 * 1024;

    public static final String TAG = "FileCommentDialog";

    /**
     * Inflated and bound in onCreateDialog and also returned from onCreateView, so both use the
     * same view.
     */
    private View customView;
    private ArrayList<Uri> fileUris;
    private String commentText;
    private boolean compressImages;

    @BindView(R.id.main_preview)
    ImageView mainPreview;
    @BindView(R.id.file_description)
    EditMessageField comment;
    @BindView(R.id.linear_layout)
    LinearLayout linearLayout;
    @BindView(R.id.citation)
    View citationView;
    @BindDimen(R.dimen.preview_image_corner_radius)
    int previewCornerRadius;

    private SelectionToNotifyShowController selectionToNotifyShowController;

    public static FileCommentDialog constructInstance(List<Uri> fileUris, String commentText, boolean compressImages) {
        return constructInstance(fileUris, commentText, compressImages, null, null);
    }

    /**
     * The chat id is stored only when given, because a Bundle cannot hold a null long; its absence
     * is later read back as -1. A null citation is stored as null.
     */
    public static FileCommentDialog constructInstance(List<Uri> fileUris, String commentText, boolean compressImages, Long chatId, CitationInfo citationInfo) {
        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle accepts parcelable lists only in that type.
        args.putParcelableArrayList(KEY_ARG_FILE_URIS, new ArrayList<>(fileUris));
        args.putString(KEY_ARG_COMMENT, commentText);
        args.putBoolean(KEY_ARG_COMPRESS_IMAGES, compressImages);
        if (chatId != null) {
            args.putLong(KEY_ARG_CHAT_ID, chatId);
        }
        args.putParcelable(KEY_ARG_CITATION_INFO, citationInfo);

        FileCommentDialog dialog = new FileCommentDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fileUris = getArguments().getParcelableArrayList(KEY_ARG_FILE_URIS);
        // Bundle returns the empty default both when the key is missing and when a null was
        // stored.
        commentText = getArguments().getString(KEY_ARG_COMMENT, "");
        compressImages = getArguments().getBoolean(KEY_ARG_COMPRESS_IMAGES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return customView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        customView = LayoutInflater.from(getContext()).inflate(R.layout.file_comment_dialog, null);
        ButterKnife.bind(this, customView);

        if (commentText != null) {
            comment.setText(commentText);
        }

        // -1 means no chat id was passed, and then no mention controller is created, so the
        // comment field gets no contact-to-notify handling.
        final long chatId = getArguments().getLong(KEY_ARG_CHAT_ID, -1);
        if (chatId != -1) {
            selectionToNotifyShowController = new SelectionToNotifyShowController(
                R.id.contact_to_notify_container,
                getChildFragmentManager(),
                ContactMentionUtilsKt.getMentionSpanConstructInfo(ContactCache.getInstance(getContext())::getDisplayName, MessageSpanSetter.getLinkColor(getContext()))
            );
            // Hooks the controller to the comment field for this chat; later selections arrive
            // through onContactToNotifySelected.
            selectionToNotifyShowController.connect(chatId, comment);
        }

        // A URI whose details cannot be read is logged and dropped from the preview, but fileUris
        // itself is unchanged, so that URI is still sent.
        List<FileInfo> fileInfos = Stream.of(fileUris).map(fileUri -> {
            FileInfo result;
            try {
                result = UriUtilsKt.getFileInfo(getContext().getContentResolver(), fileUri);
            } catch (Exception e) {
                LOG.error(e.toString(), e);
                result = null;
            }
            return result;
        }).withoutNulls().toList();

        // The large preview is used only when exactly one readable file remains and its bounds
        // decode as an image; e.g. one photo shows the big preview plus a name row without icon,
        // while two photos or one PDF show only rows with thumbnails.
        if (fileInfos.size() == 1 && isImage(getContext().getContentResolver(), fileInfos.get(0).getUri())) {
            setOneImageView(fileInfos.get(0));
        } else {
            setMultipleFilesView(fileInfos);
        }

        // The citation block is made visible and filled only when a citation was passed.
        final CitationInfo citationInfo = getArguments().getParcelable(KEY_ARG_CITATION_INFO);
        if (citationInfo != null) {
            citationView.setVisibility(View.VISIBLE);
            final CitationViewHolder holder = new CitationViewHolder(citationView);
            holder.bind(citationInfo);
        }
        // Ctrl+Enter sends with the same citation as the positive button.
        comment.setCtrlEnterAction(() -> {
            LOG.debug("on enter key");
            onSendAction(citationInfo);
        });

        return new AlertDialog.Builder(getContext())
                .setView(customView)
                .setPositiveButton(R.string.dialog_send, (d, i) -> {
                    LOG.debug("on send button");
                    onSendAction(citationInfo);
                })
                .setNegativeButton(R.string.dialog_cancel, (dialogInterface, i) -> {
                    LOG.debug("on negative button");
                    // Cancel runs the same cleanup hook as onCancel before dismissing.
                    deleteFileIfRequired();
                    dismiss();
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the comment each time the dialog resumes, so typing can start right away.
        comment.requestFocus();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LOG.debug("on cancel");
        deleteFileIfRequired();
    }

    private void deleteFileIfRequired() {
        // Intentionally left empty.
    }

    @Override
    public void onContactToNotifySelected(long id, String displayName) {
        // Forwards the chosen contact to the mention controller created in onCreateDialog; the
        // display name is not used here.
        selectionToNotifyShowController.contactToNotifySelected(id);
    }

    private void onSendAction(CitationInfo citationInfo) {
        FragmentActivity activity = getActivity();
        // Only the host activity is asked; without a DialogListener the dialog still closes and
        // nothing is sent.
        if (activity instanceof DialogListener) {
            ((DialogListener) activity).onClickFileSend(
                fileUris,
                comment.getText(),
                citationInfo == null ? null : citationInfo.eventId,
                compressImages
            );
        }
        dismiss();
    }

    private void setOneImageView(FileInfo fileInfo) {
        mainPreview.setVisibility(View.VISIBLE);
        // The single image still gets a name and size row, with its small icon hidden because the
        // main preview shows the image.
        addFileToView(fileInfo, false);
        // Glide shows the placeholder while loading and on failure, cropped to fill and with
        // rounded corners.
        Glide.with(mainPreview).load(fileInfo.getUri())
            .error(R.drawable.preview_placeholder)
            .placeholder(R.drawable.preview_placeholder)
            .apply(new RequestOptions()
                       .transform(new CenterCrop(), new RoundedCorners(previewCornerRadius)))
            .into(mainPreview);
    }

    private void setMultipleFilesView(List<FileInfo> files) {
        Stream.of(files).forEach(fileInfo -> addFileToView(fileInfo, true));
    }

    private void addFileToView(FileInfo fileInfo, boolean showIcon) {
        // Inflated with the list as parent but not attached, so layout parameters come from
        // linearLayout; the row is added at the end.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.file_comment_dialog_item, linearLayout, false);
        ImageView fileIcon = item.findViewById(R.id.file_icon);
        TextView fileName = item.findViewById(R.id.file_name);

        if (showIcon) {
            // A thumbnail is tried for every file type; files that cannot be loaded as images fall
            // back to the document icon.
            Glide.with(fileIcon).load(fileInfo.getUri())
                .placeholder(R.drawable.ic_document)
                .error(R.drawable.ic_document)
                .apply(new RequestOptions()
                           .transform(new CenterCrop(), new RoundedCorners(previewCornerRadius)))
                .into(fileIcon);
        } else {
            fileIcon.setVisibility(View.GONE);
        }

        fileName.setText(fileInfo.getName() + " (" + getSizeString(fileInfo.getSize()) + ")");
        linearLayout.addView(item);
    }

    /**
     * Comparisons are strict: e.g. 1536 gives 1.50 KB, exactly 1024 gives 1024 B, and 1048576
     * gives 1024.00 KB; the decimal separator follows the default locale.
     */
    private String getSizeString(long size) {
        if (size > BYTES_IN_MBYTE) {
            return String.format("%.2f " + getString(R.string.filesize_metric_mb), size / (float) BYTES_IN_MBYTE);
        } else if (size > BYTES_IN_KBYTE) {
            return String.format("%.2f " + getString(R.string.filesize_metric_kb), size / (float) BYTES_IN_KBYTE);
        } else {
            return size + " " + getString(R.string.filesize_metric_b);
        }
    }

    private boolean isImage(ContentResolver resolver, Uri uri) {
        // do not decode an entire bitmap, only its bounds
        BitmapFactory.Options checker = new BitmapFactory.Options();
        checker.inJustDecodeBounds = true;
        // A file that cannot be opened counts as not an image.
        try (InputStream openInputStream = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(openInputStream, null, checker);
        } catch (IOException e) {
            return false;
        }
        // BitmapFactory leaves -1 in the out fields when the stream does not decode as a bitmap.
        return checker.outWidth != -1 && checker.outHeight != -1;
    }

    private int getRotationDegrees(Uri uri) {
        // Reads the EXIF orientation; any failure is logged and treated as 0 degrees.
        try (InputStream is = getContext().getContentResolver().openInputStream(uri)) {
            return new ExifInterface(is).getRotationDegrees();
        } catch (Throwable e) {
            LOG.error(e.toString(), e);
            return 0;
        }
    }

    /**
     * Implemented by the host activity to receive the send request; citationId is null when
     * nothing is cited.
     */
    public interface DialogListener {
        void onClickFileSend(List<Uri> fileUris, Editable text, Long citationId, boolean compressImages);
    }
}
