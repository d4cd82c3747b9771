/*
 * Builds an immutable snapshot of a message chosen for editing: id, preview file path,
 * description, original text, whether empty text is allowed, a removed marker and a REGULAR or
 * AUDIO type. create loads the event on the io scheduler, then fetches either its text message or
 * its file message and maps it into this object. A removed event short-circuits to a marker
 * instance. Any other event type fails the Single with a RuntimeException.
 */
package ru.meldator.vipnetcomm.chats.editing;

import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public class EditingInfo {
    public final long eventId;
    public final String previewPath;
    public final String description;
    public final String text;
    /**
     * True only when the loaded message is a file transfer, so a file may keep an empty caption
     * while plain text may not.
     */
    public final boolean emptyTextSupports;
    public final boolean isRemovedMarked;
    public final Type type;

    public EditingInfo(long eventId, String previewPath, String description, String text, boolean emptyTextSupports, boolean isRemovedMarked, Type type) {
        this.eventId = eventId;
        this.previewPath = previewPath;
        this.description = description;
        this.text = text;
        this.emptyTextSupports = emptyTextSupports;
        this.isRemovedMarked = isRemovedMarked;
        this.type = type;
    }

    public static Single<EditingInfo> create(long eventId, RxEventManager rxEventManager) {
        return rxEventManager
                .event(eventId)
                .subscribeOn(Schedulers.io())
                .flatMap(eventInfo -> {
                    if (eventInfo.isRemoved()) {
                        // The marker has empty strings and REGULAR type; callers must check
                        // isRemovedMarked before using the other fields.
                        return Single.just(new EditingInfo(eventId, "", "", "", false, true, Type.REGULAR));
                    }
                    // Declared raw so either the text or the file Single can be assigned; the
                    // lambda below receives each emitted item as TextMessageInfo.
                    Single message;
                    switch (eventInfo.getType()) {
                        case TEXT_MESSAGE: {
                            message = rxEventManager.textMessage(eventId);
                            break;
                        }
                        case FILE_TRANSFER: {
                            message = rxEventManager.fileMessage(eventId);
                            break;
                        }
                        default: {
                            // Thrown inside flatMap, so it reaches the subscriber's error callback
                            // rather than the caller of create.
                            throw new RuntimeException("Unsupported type for citation : " + eventInfo.getType());
                        }
                    }
                    return message.map((Function<TextMessageInfo, EditingInfo>) m -> {
                        boolean isFileMessage = m instanceof FileMessageInfo;
                        String description;
                        String previewPath;
                        // Plain text messages get a null preview path, which makes
                        // EditingViewHolder hide the preview.
                        previewPath = isFileMessage ? ((FileMessageInfo) m).getPreviewPath() : null;
                        String text = m.getText();
                        description = m.getText();
                        // A file sent without a caption falls back to its file name, e.g. empty
                        // text plus name report.pdf gives description report.pdf, while text stays
                        // empty.
                        if (TextUtils.isEmpty(description) && isFileMessage) {
                            description = ((FileMessageInfo) m).getName();
                        }
                        // AUDIO only for file messages that the voice check accepts; all others,
                        // including text, are REGULAR.
                        Type type = isFileMessage && MessageListUtilsKt.isVoiceMessage((FileMessageInfo) m) ? Type.AUDIO : Type.REGULAR;
                        return new EditingInfo(eventId, previewPath,
                                description,
                                text,
                                m.getType() == EventInfo.EventType.FILE_TRANSFER,
                                false,
                                type
                        );
                    });
                });
    }

    enum Type {
        REGULAR,
        AUDIO
    }
}
