/*
 * Mutable holder of a chat draft, with a copy constructor and value equality over all five fields.
 * The defaults describe an empty NORMAL draft: empty text and paths, and eventId -1.
 * ChatListCorePresenter treats a non-empty filePath as a voice draft and non-empty text as a text
 * draft, so a draft with both empty yields no preview.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import java.util.Objects;

/**
 * A chat's draft, kept by the core with the chat: text, kind, the cited or edited event and an
 * attached file with its preview. Field order is BufferWriter.writeDraftMessage's.
 */
public class DraftMessage {

    /**
     * One ordinal byte on the wire.
     */
    public enum DraftType {
        /**
         * As ordinals, NORMAL is 0, CITE 1 and EDIT 2. Inserting or reordering constants changes
         * the bytes written.
         */
        NORMAL,
        CITE,
        EDIT
    }

    private String text = "";
    private DraftType type = DraftType.NORMAL;
    /**
     * Defaults to -1, as in a new NORMAL draft.
     */
    private long eventId = -1;
    private String filePath = "";
    private String previewPath = "";

    public DraftMessage() {
    }

    /**
     * Copies every field. Strings and enum constants are immutable, so the copy shares no mutable
     * state with its source.
     */
    public DraftMessage(DraftMessage draftMessage) {
        text = draftMessage.text;
        type = draftMessage.type;
        eventId = draftMessage.eventId;
        filePath = draftMessage.filePath;
        previewPath = draftMessage.previewPath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public DraftType getType() {
        return type;
    }

    public void setType(DraftType type) {
        this.type = type;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DraftMessage)) return false;
        DraftMessage that = (DraftMessage) o;
        // The setters accept null, so text and the paths are compared with Objects.equals.
        return eventId == that.eventId && type == that.type && Objects.equals(text, that.text)
                && Objects.equals(filePath, that.filePath) && Objects.equals(previewPath, that.previewPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hash(text, type, eventId, filePath, previewPath);
    }
}
