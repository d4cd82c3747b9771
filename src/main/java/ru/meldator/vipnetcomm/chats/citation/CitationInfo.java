/*
 * Describes a quoted event, both for display and for passing through a Parcel. create loads the
 * event on the io scheduler and builds the description from its text or file message. Events
 * marked as removed keep their sender data but no text. A lookup error whose message mentions the
 * NOT_FOUND code becomes the shared REMOVED_FROM_HISTORY instance. Callers recognize that instance
 * by identity, so parceling writes it as a single marker byte and reading it back returns the same
 * object.
 */
package ru.meldator.vipnetcomm.chats.citation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.ErrorCode;

public class CitationInfo implements Parcelable {
    /**
     * Sentinel with ids of -1 and no text. Its isRemovedMarked is false, so it can be told apart
     * only by reference comparison.
     */
    public static final CitationInfo REMOVED_FROM_HISTORY = new CitationInfo(-1, -1, null, null, null, false, Type.REGULAR);
    public final long eventId;
    public final long contactId;
    public final String contactName;
    public final String previewPath;
    public final String description;
    public final boolean isRemovedMarked;
    public final Type type;

    public CitationInfo(long eventId, long contactId, String contactName, String previewPath, String description, boolean isRemovedMarked, Type type) {
        this.eventId = eventId;
        this.contactId = contactId;
        this.contactName = contactName;
        this.previewPath = previewPath;
        this.description = description;
        this.isRemovedMarked = isRemovedMarked;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each record starts with a marker byte, and the field order written here must match the
        // reads in CREATOR.
        if (this == REMOVED_FROM_HISTORY) {
            dest.writeByte(PARCELABLE_KEY_REMOVED_FROM_HISTORY);
        } else {
            dest.writeByte(PARCELABLE_KEY_NORMAL);
            dest.writeLong(eventId);
            dest.writeLong(contactId);
            dest.writeString(contactName);
            dest.writeString(previewPath);
            dest.writeString(description);
            dest.writeByte((byte) (isRemovedMarked ? 1 : 0));
            // The type is stored as its ordinal, so reordering the Type constants changes how
            // stored values decode.
            dest.writeByte((byte) type.ordinal());
        }
    }

    /**
     * Returns a Single that runs on Schedulers.io. Only text and file events are supported; any
     * other type raises an error that then goes through the same NOT_FOUND check.
     */
    public static Single<CitationInfo> create(long eventId, RxEventManager rxEventManager, ContactCache contactCache) {
        return rxEventManager.event(eventId)
                .subscribeOn(Schedulers.io())
                .flatMap(event -> {
                    long contactId = event.getFromContact();
                    String contactName = contactCache.getDisplayName(contactId);
                    if (event.isRemoved()) {
                        return Single.just(new CitationInfo(eventId, contactId, contactName, null, "", true, Type.REGULAR));
                    }
                    switch (event.getType()) {
                        case TEXT_MESSAGE:
                            return rxEventManager.textMessage(eventId).map(message -> new CitationInfo(eventId, contactId, contactName, null, message.getText(), false, Type.REGULAR));
                        case FILE_TRANSFER:
                            // For files the caption is preferred, falling back to the file name.
                            // Voice messages are tagged AUDIO, which makes the view holder show
                            // the voice title and a mic icon instead.
                            return rxEventManager.fileMessage(eventId).map(message -> new CitationInfo(eventId, contactId, contactName, message.getPreviewPath(),
                                    TextUtils.isEmpty(message.getText()) ? message.getName() : message.getText(), false,
                                    MessageListUtilsKt.isVoiceMessage(message) ? Type.AUDIO : Type.REGULAR
                            ));
                        default:
                            throw new RuntimeException("Unsupported type for citation : " + event.getType());
                    }
                })
                .onErrorResumeNext(e -> {
                    // Errors are matched by finding the NOT_FOUND code's text inside the message;
                    // all other errors pass through unchanged.
                    if (e.getMessage().contains(ErrorCode.NOT_FOUND.toString())) {
                        return Single.just(REMOVED_FROM_HISTORY);
                    }
                    return Single.error(e);
                });
    }

    enum Type {
        REGULAR,
        AUDIO
    }

    public static final Creator<CitationInfo> CREATOR = new Creator<CitationInfo>() {
        @Override
        public CitationInfo createFromParcel(Parcel source) {
            byte marker = source.readByte();
            if (marker == PARCELABLE_KEY_REMOVED_FROM_HISTORY) return REMOVED_FROM_HISTORY;
            return new CitationInfo(source.readLong(), source.readLong(),
                    source.readString(), source.readString(),
                    source.readString(), source.readByte() == 1,
                    Type.values()[source.readByte()]
            );

        }

        @Override
        public CitationInfo[] newArray(int size) {
            return new CitationInfo[size];
        }
    };
    private static final byte PARCELABLE_KEY_REMOVED_FROM_HISTORY = 0;
    private static final byte PARCELABLE_KEY_NORMAL = 1;
}
