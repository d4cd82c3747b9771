/*
 * Renders one file message in a chat list: its name, optional description, size or progress,
 * status line, preview or generic document icon, send time, citation block and forwarded label.
 * bind first resets per-item state (swipe icon scale, background highlight, pending subscription).
 * It then fills the text, passes transfer state to setState, and wires clicks: selection mode
 * wins, otherwise OnFileClickListener opens media in the viewer or hands other files to the
 * system. The action button runs process, cancel, pause or resume on RxEventManager off the main
 * thread. Swiping right scales in the citation icon, and a completed swipe starts a citation of
 * this message.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.FileProviderHelper;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.chats.citation.CitationActionListener;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.citation.CitationInfo;
import ru.meldator.vipnetcomm.chats.citation.CitationViewHolder;
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.CancelFileTransferConfirmationKt;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIFile;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileMessageButton;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState;
import ru.meldator.vipnetcomm.install_package.PrepareInstallPackageFragment;
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.rxwrapper.events.ForwardedEventKt;
import ru.meldator.vipnetcomm.ui_common.view.ViewUtilsKt;
import ru.meldator.vipnetcomm.view.swipe_items.SwipeableItemVH;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

class FileViewHolder<T extends LIFile> extends HighlightableViewHolder<T> implements SwipeableItemVH {

    @BindString(R.string.file_waiting)
    String waitingText;

    @BindString(R.string.filetransfer_canceled)
    String canceledText;

    @BindString(R.string.filetransfer_error)
    String errorText;

    @BindString(R.string.message_edited_format)
    String messageEditedFormat;

    @BindString(R.string.filesize_metric_mb)
    String metricMB;

    @BindString(R.string.filesize_metric_kb)
    String metricKB;

    @BindString(R.string.filesize_metric_b)
    String metricB;

    @BindColor(R.color.c_error)
    int statusWarningColor;

    @BindDimen(R.dimen.msg_vertical_padding)
    int verticalPadding;

    @BindDimen(R.dimen.msg_vertical_padding_grouped)
    int verticalPaddingGrouped;

    @BindDimen(R.dimen.preview_image_corner_radius)
    int previewRadius;

    /**
     * Container that moves sideways during a swipe and is animated with ChangeBounds when the same
     * message is bound again.
     */
    @BindView(R.id.bubble)
    View bubble;

    @BindView(R.id.label_forwarded)
    TextView labelForwarded;

    /**
     * Shows transfer state and progress; while it is visible, setState hides the document icon by
     * setting its image alpha to 0.
     */
    @BindView(R.id.actionButton)
    FileMessageButton actionButton;

    @BindView(R.id.documentIcon)
    ImageView documentIcon;
    @BindView(R.id.fileName)
    TextView documentName;

    @BindView(R.id.msg_text)
    TextView description;

    @BindView(R.id.size)
    TextView sizeText;

    @BindView(R.id.info)
    TextView statusText;

    @BindView(R.id.msg_time)
    TextView time;

    @BindView(R.id.msg_indicator)
    ImageView indicator;

    @BindView(R.id.citation)
    View citationView;

    /**
     * Revealed beside the bubble on a right swipe; its laid-out width plus horizontal margins is
     * the full swipe distance.
     */
    @BindView(R.id.citation_icon)
    View citationIcon;

    private static final Logger L = LoggerFactory.getLogger(FileViewHolder.class.getSimpleName());

    /**
     * One instance is reused for every item this holder shows; bind calls init each time so file
     * data from a previous item does not carry over.
     */
    private OnFileClickListener onFileClickListener;
    private CitationViewHolder citationViewHolder;
    private SimpleDateFormat eventTimeFormat;

    private RxEventManager rxEventManager;

    /**
     * Id of the event from the previous bind, starting at -1; used to reset the highlight
     * background only when the holder moves to a different event.
     */
    private long lastEventId = -1;
    /**
     * Starts already disposed, so the dispose call in the first bind has no effect.
     */
    private Disposable viewDisposable = Disposables.disposed();
    /**
     * Files of this MIME type go to an install-preparation fragment instead of a view intent.
     */
    private static final String PACKAGE_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Rebuilt on every bind with the current event id; null until the first bind, so onRightAction
     * does nothing before then.
     */
    private Runnable citationAction;
    /**
     * Event id from the last bind, null until the first one; an equal id on the next bind means an
     * in-place update, which is animated.
     */
    private Long lastItemId = null;
    @SuppressWarnings("FieldCanBeLocal")
    private Transition transition = new ChangeBounds();

    FileViewHolder(View itemView) {
        super(itemView);

        rxEventManager = RxCore.getInstance(itemView.getContext()).getRxEventManager();
        eventTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        L.debug("FileViewHolder<init>");

        // Must run before the lines below, which read bound views such as citationView and
        // description.
        ButterKnife.bind(this, itemView);

        onFileClickListener = new OnFileClickListener();
        citationViewHolder = new CitationViewHolder(citationView);
        declareScalableTexts(description, documentName, sizeText, statusText, time,
                citationView.findViewById(R.id.contact_name), citationView.findViewById(R.id.description), labelForwarded);
        description.setSpannableFactory(TextMessageSpannableFactory.INSTANCE);
    }

    @Override
    public int getRightSwipeSize() {
        // Full swipe distance: a 48px-wide icon with 8px margins on each side gives 64. It uses
        // the laid-out width, so it is 0 before layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) citationIcon.getLayoutParams();
        return citationIcon.getWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
    }

    @Override
    public int getLeftSwipeSize() {
        // Returning 0 turns off left swipes.
        return 0;
    }

    @Override
    public int getCancelSwipeSize() {
        // Half the full distance with integer division: a swipe size of 64 gives 32, and 65 also
        // gives 32.
        return getRightSwipeSize() / 2;
    }

    @Override
    public void onLeftAction() {
        //nothing
    }

    @Override
    public void onRightAction() {
        if (citationAction != null) {
            citationAction.run();
        }
    }

    @Override
    public void computeSwipe(float swipeX) {
        bubble.setTranslationX(swipeX);
        // Icon scale grows linearly with swipe distance and is capped at 1: with a swipe size of
        // 64, swipeX 16 gives 0.25, and -80 gives 1 because of abs.
        float scale = Math.min(1f, (Math.abs(swipeX / getRightSwipeSize())));
        citationIcon.setScaleX(scale);
        citationIcon.setScaleY(scale);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bind(@NonNull final T item, int position, CitationClickListener listener) {
        // The same event as last time means a content update such as progress, so the bubble's
        // layout change is animated; a new event only records its id.
        if (lastItemId != null && lastItemId.equals(item.event.getId())) {
            TransitionManager.beginDelayedTransition((ViewGroup) bubble, transition);
        } else {
            lastItemId = item.event.getId();
        }
        super.bind(item, position, listener);
        // Drops any subscription tied to the previous bind before the views are refilled.
        viewDisposable.dispose();

        // Hides the citation icon, which a swipe on a recycled holder may have left scaled up.
        citationIcon.setScaleX(0);
        citationIcon.setScaleY(0);
        Drawable background = itemView.getBackground();
        // The highlight transition resets only when the holder now shows a different event, so a
        // running highlight survives updates of the same message.
        if (background instanceof TransitionDrawable && (lastEventId != item.event.getId())) {
            ((TransitionDrawable) background).resetTransition();
        }
        lastEventId = item.event.getId();

        final FileMessageInfo event = item.event;

        setTextFields(item, documentName);

        setState(event);

        // Time is shown as HH:mm in the default locale; edited messages wrap it in the edited
        // format string.
        String eventTime = eventTimeFormat.format(new Date(event.getTime()));
        time.setText(event.isEdited() ? String.format(Locale.getDefault(), messageEditedFormat, eventTime) : eventTime);

        // A file can be opened when it is outgoing and not marked as not found, or when any
        // transfer finished successfully. Otherwise init gets a null path, so clicks do nothing.
        if ((event.getDirection() == EventInfo.Direction.OUTGOING && event.getFileState()
                != FileMessageInfo.FileState.FAILED_NOT_FOUND)
                || event.getFileState() == FileMessageInfo.FileState.FINISHED_SUCCESSFULLY) {
            onFileClickListener.init(documentIcon, event.getFromChatId(), event.getId(), event.getFilePath(), event.getMimeType());
        } else {
            onFileClickListener.init(null, -1, -1, null, null);
        }

        itemView.setOnLongClickListener(getSelectionOnLongClickListener(event));
        View.OnClickListener onSelectionClickListener = getSelectionOnClickListener(event);
        // Selection mode takes priority over opening the file; if getSelectionOnClickListener
        // returned null, the file opens even during selection.
        itemView.setOnClickListener(v -> {
            if (isSelectionActive() && (onSelectionClickListener != null)) {
                onSelectionClickListener.onClick(v);
            } else {
                onFileClickListener.onClick(v);
            }
        });
        // Taps on the description act like taps on the item, while LinkMovementMethod still lets
        // links in the text respond.
        description.setOnClickListener(v -> itemView.performClick());
        description.setOnLongClickListener(v -> itemView.performLongClick());
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // Full vertical padding is used only at group edges (top for a header, bottom for a
        // footer); messages inside a group use the smaller padding on both sides.
        itemView.setPadding(itemView.getPaddingLeft(), item.isGroupHeader() ? verticalPadding : verticalPaddingGrouped,
                itemView.getPaddingRight(), item.isGroupFooter() ? verticalPadding : verticalPaddingGrouped);

        // Starts a citation only when the hosting context implements CitationActionListener;
        // otherwise the completed swipe has no effect.
        citationAction = () -> {
            Context context = itemView.getContext();
            if (context instanceof CitationActionListener) {
                ((CitationActionListener) context).onStartCitation(item.event.getId(), false);
            }
        };
        CitationInfo citationInfo = item.getCitationInfo();
        if (citationInfo != null) {
            citationView.setVisibility(View.VISIBLE);
            citationViewHolder.bind(citationInfo);
            // A cited message removed from history gets no click listener; otherwise a click
            // reports the cited event id together with this message's id.
            citationView.setOnClickListener(
                    citationInfo == CitationInfo.REMOVED_FROM_HISTORY ? null : v -> listener.onCitationClick(citationInfo.eventId, event.getId()));
        } else {
            citationView.setVisibility(View.GONE);
        }

        documentIcon.setTag(MediaViewActivity.Companion.getMediaTransitionName(item.event.getId()));

        if (ForwardedEventKt.isForwarded(item.event)) {
            labelForwarded.setVisibility(View.VISIBLE);
            ContactData forwardedFrom = item.getForwardedFrom();
            labelForwarded.setText(ForwardLabelKt.getForwardedLabel(labelForwarded, forwardedFrom));
            // Tapping the label opens the personal profile for a self contact or the user profile
            // by id; with no known source, the label has no click action.
            if (forwardedFrom != null) {
                labelForwarded.setOnClickListener(v -> {
                    if (forwardedFrom.isSelfContact) {
                        PersonalProfileActivity.intent(v.getContext()).start();
                    } else {
                        UserProfileActivity.intent(v.getContext()).id(forwardedFrom.id).start();
                    }
                });
            } else {
                labelForwarded.setOnClickListener(null);
            }
        } else {
            labelForwarded.setVisibility(View.GONE);
        }
    }

    private void setTextFields(@NonNull final T item, TextView documentName) {
        FileMessageInfo messageInfo = item.event;
        documentName.setText(messageInfo.getName());
        setDescription(item.getMarkedText());
    }

    private void setDescription(CharSequence description) {
        // Empty or null text hides the view so it takes no space.
        if (TextUtils.isEmpty(description)) {
            this.description.setVisibility(View.GONE);
        } else {
            this.description.setVisibility(View.VISIBLE);
            // BufferType.SPANNABLE makes the TextView build its text through the spannable factory
            // set in the constructor.
            this.description.setText(description, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Derives a FileViewState from the message and applies it to the action button, icon, size
     * line and status line.
     */
    protected void setState(FileMessageInfo msg) {

        FileViewState state = MessageListUtilsKt.getFileViewState(msg);
        actionButton.setState(msg.getId(), state, msg.getProgress(), msg.getSize());
        View.OnClickListener clickListener = null;

        // A state without an action leaves the button with no click listener.
        if (state.getAction() != null) {
            clickListener = view -> {

                switch (state.getAction()) {
                    case PROCESS:
                        // Each transfer call runs on the io scheduler. The tapped view stays
                        // unclickable until the call ends, by success or error, which blocks
                        // repeated taps. The state used here is the one captured at bind time.
                        view.setClickable(false);
                        rxEventManager.processMessage(msg.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doAfterTerminate(() -> view.setClickable(true))
                                .subscribe();
                        break;
                    case CANCEL:
                        // Cancel asks for confirmation first; the dialog wording depends on
                        // direction, and the view is disabled only after the user confirms.
                        // Returning Unit satisfies the Kotlin function type.
                        CancelFileTransferConfirmationKt.openCancelFileTransferConfirmDialog(itemView.getContext(), msg.getDirection() == EventInfo.Direction.OUTGOING, () -> {
                            view.setClickable(false);
                            rxEventManager.cancelProcessingMessage(msg.getId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doAfterTerminate(() -> view.setClickable(true))
                                    .subscribe();
                            return Unit.INSTANCE;
                        });
                        break;
                    case PAUSE:
                        view.setClickable(false);
                        rxEventManager.pauseFileMessageByUser(msg.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doAfterTerminate(() -> view.setClickable(true))
                                .subscribe();
                        break;
                    case RESUME:
                        view.setClickable(false);
                        rxEventManager.resumeFileMessage(msg.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doAfterTerminate(() -> view.setClickable(true))
                                .subscribe();
                        break;
                }
            };
        }

        actionButton.setOnClickListener(clickListener);
        // The icon is hidden while the action button is visible and fully opaque otherwise; the
        // preview check below depends on this alpha.
        documentIcon.setImageAlpha(actionButton.getVisibility() == View.VISIBLE ? 0 : 255);

        // The preview loads only when the icon is visible and a preview exists. Otherwise the
        // Glide request is cleared first, so an earlier load on a recycled holder cannot replace
        // the generic icon.
        if (documentIcon.getImageAlpha() != 0 && msg.isPreviewLoaded()) {
            Glide.with(documentIcon)
                    .load(new File(msg.getPreviewPath()))
                    .placeholder(R.drawable.ic_document)
                    .error(R.drawable.ic_document)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(previewRadius))
                    )
                    .into(documentIcon);
        } else {
            Glide.with(documentIcon).clear(documentIcon);
            documentIcon.setImageResource(R.drawable.ic_document);
        }

        // Shows the total size when no progress was made or the state is FINISHED, CANCELED,
        // FAILED or FAILED_NOT_SUPPORTED; otherwise shows progress out of size.
        if (msg.getProgress() == 0 || state == FileViewState.FINISHED || state == FileViewState.CANCELED
                || state == FileViewState.FAILED || state == FileViewState.FAILED_NOT_SUPPORTED) {
            sizeText.setText(MessageListUtilsKt.getSizeText(msg.getSize(), metricMB, metricKB, metricB));
        } else {
            sizeText.setText(MessageListUtilsKt.getProgressText(msg.getProgress(), msg.getSize(), metricMB, metricKB, metricB));
        }

        Spannable statusTextValue = new SpannableString(itemView.getContext().getString(MessageListUtilsKt.getStatusTextRes(state)));

        // Only canceled and failed states color the whole status text with the error color;
        // FAILED_NOT_SUPPORTED stays uncolored.
        if (state == FileViewState.CANCELED || state == FileViewState.FAILED) {
            statusTextValue.setSpan(new ForegroundColorSpan(statusWarningColor), 0, statusTextValue.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        statusText.setText(statusTextValue);
        // An empty status string hides the line.
        statusText.setVisibility(statusTextValue.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Holds the open target from the latest init; a null path or MIME type turns clicks into
     * no-ops.
     */
    private static class OnFileClickListener implements View.OnClickListener {

        private View previewView;
        private long chatId;
        private long eventId;
        private String filePath;
        private String mimeType;

        public void init(View previewView, long chatId, long eventId, String filePath, String mimeType) {
            this.previewView = previewView;
            this.chatId = chatId;
            this.eventId = eventId;
            this.filePath = filePath;
            this.mimeType = mimeType;
        }

        @Override
        public void onClick(final View v) {
            if (filePath == null || mimeType == null) {
                return;
            }
            L.debug("open file, path: {}, mime type: {}", filePath, mimeType);
            final Context context = v.getContext();

            // Images and videos open in MediaViewActivity with the icon as preview view. The
            // visible media ids are passed when the host is ChatActivity, and null otherwise.
            // Anything else goes to openFile.
            if (mimeType.startsWith("video") || mimeType.startsWith("image")) {
                Activity activity = ViewUtilsKt.getActivity(v);
                List<Long> eventIds = (activity instanceof ChatActivity) ? ((ChatActivity) activity).getVisibleMediaEventIds() : null;
                MediaViewActivity.Companion.start(context, chatId, eventId, ViewUtilsKt.getActivity(v), previewView, eventIds);
            } else {
                openFile(context, filePath, mimeType);
            }
        }

        private static void openFile(final Context context, String fullPath, String mimeType) {
            if (TextUtils.isEmpty(fullPath)) {
                Toast.makeText(context, R.string.filetransfer_open_error_message, Toast.LENGTH_SHORT).show();
                return;
            }
            File uploadFile = new File(fullPath);
            L.debug("on open file: exists={}, isFile={}, canRead={}", uploadFile.exists(), uploadFile.isFile(), uploadFile.canRead());
            // APK files open install preparation as a fragment added over the content root, and
            // nothing happens if the context is not a FragmentActivity. commitAllowingStateLoss
            // lets the commit run even after state was saved.
            if (mimeType.equals(PACKAGE_MIME_TYPE)) {
                Fragment fragment = PrepareInstallPackageFragment.create(fullPath);
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, fragment)
                            .commitAllowingStateLoss();
                }
                return;
            }
            // Other types are opened through a content URI with read permission granted, inside a
            // chooser.
            final Uri fileUri = FileProviderHelper.getUri(context, uploadFile);
            final Intent openFileIntent = new Intent();
            openFileIntent.setAction(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(fileUri, mimeType);
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // If no app can handle the intent, a toast is shown; any other failure is only logged.
            try {
                context.startActivity(Intent.createChooser(openFileIntent, null));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.open_upload_file_error), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                L.error(e.toString(), e);
            }
        }

    }
}
