/*
 * Holds the file part of a message on top of the inherited text-message fields, as a mutable bean
 * whose setters store any value without checks. The two nested enums turn one-byte ordinals into
 * states, so their constant order must match the sender's. fileState and displayType start as
 * UNKNOWN and FILE, while the strings stay null and the numbers zero until a reader sets them.
 */
package ru.meldator.vipnetconnectwrapper.eventManager.events;

/**
 * A file, media or voice message: the text-message part, then the file fields in the order
 * BufferReader.readFileMessageInfo reads them.
 */
public class FileMessageInfo extends TextMessageInfo {

    public static final int MAX_SIZE = 19411;

    /**
     * Travels as one ordinal byte, so the constant order is part of the wire format.
     */
    public enum FileState {
        /**
         * Ordinal 0, which is also the field's starting value; with 26 constants the valid bytes
         * run 0 to 25, e.g. 10 is FINISHED_SUCCESSFULLY and 13 is FAILED_BUSY.
         */
        UNKNOWN,
        IDLE,
        DEFFERED,
        NEED_CONFIRMATION,
        UPLOADING_TO_SERVER,
        IN_PROGRESS,
        PAUSED_MANUALLY,
        PAUSED_TEMPORARY,
        PAUSED_LOCKED,
        PAUSED_TO_CANCEL_CONFIRM,
        FINISHED_SUCCESSFULLY,
        CANCELED,
        NOT_SUPPORTED,
        FAILED_BUSY,
        FAILED_CONNECT_TIMEOUT,
        FAILED_CONNECT_REFUSED,
        FAILED_READ_TIMEOUT,
        FAILED_NOT_ENOUGH_SPACE,
        FAILED_ON_OPEN,
        FAILED_ON_WRITE,
        FAILED_ON_READ,
        FAILED_ACCESS_DENIED,
        FAILED_NOT_FOUND,
        FAILED_INVALID_SIZE,
        FAILED_INVALID_CRC32,
        /**
         * Last constant, ordinal 25; a new constant inserted before it would shift every later
         * ordinal and misread states already sent as bytes.
         */
        FAILED_UNEXPECTED
    }

    /**
     * How the message is shown: as a file, or inline as media. One ordinal byte on the wire.
     */
    public enum DisplayType {
        /**
         * Ordinal 0 and the field's starting value; MEDIA is 1.
         */
        FILE,
        MEDIA
    }

    private String filePath;
    private String previewPath;
    private String mimeType;
    private String name;
    /**
     * Size and progress are plain longs: nothing here keeps progress between 0 and size.
     */
    private long size;
    private long progress;
    private FileState fileState = FileState.UNKNOWN;
    private boolean previewLoaded;
    private DisplayType displayType = DisplayType.FILE;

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

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public FileState getFileState() {
        return fileState;
    }

    public void setFileState(FileState fileState) {
        this.fileState = fileState;
    }

    public boolean isPreviewLoaded() {
        return previewLoaded;
    }

    public void setPreviewLoaded(boolean previewLoaded) {
        this.previewLoaded = previewLoaded;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }
}
