/*
 * Encodes values big-endian into a ByteBuffer in the exact layouts BufferReader decodes, so each
 * compound writer here must stay field-for-field in step with its reader. Every write advances the
 * shared buffer position; after filling, rewind returns to byte zero before the buffer is handed
 * on. Construct over an existing buffer (writing starts at its current position), allocate by
 * size, or encode a single string in a buffer sized exactly for it.
 */
package ru.meldator.vipnetconnectwrapper.helpers;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.chatManager.ChatFeature;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.DraftMessage;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.core.ApplicationInfo;
import ru.meldator.vipnetconnectwrapper.core.DeviceFeatureKt;

public class BufferWriter implements AutoCloseable {

    private static final String TAG = "ru.meldator.vipnetconnectwrapper.helpers.BufferWriter";

    private ByteBuffer buffer;

    public BufferWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public BufferWriter(String str) {
        try {
            // Sized as the UTF-8 byte length plus two for the length prefix, so "abc" takes 5
            // bytes and the buffer ends full with position at capacity.
            int size = str.getBytes("UTF-8").length + 2;
            buffer = ByteBuffer.allocateDirect(size);
            writeString(str);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public BufferWriter(int size) {
        buffer = ByteBuffer.allocateDirect(size);
    }

    public void rewind() {
        ((Buffer) buffer).rewind();
    }

    public ByteBuffer getDirectBuffer() {
        return buffer;
    }

    public void writeLong(long in) {
        // Emits the top byte first by shifting 56, 48 and so on down to 0, the inverse of
        // BufferReader.readLong.
        int shiftBits = 56;
        for (int i = 0; i < 8; ++i) {
            buffer.put((byte) ((in >> shiftBits) & 0xFF));
            shiftBits -= 8;
        }
    }

    public void writeInt(int bytesCount, int value) {
        // Starts at the highest requested byte and drops any higher bits; writeInt(2, 300) emits
        // 01 2C, while writeInt(1, 300) emits only 2C.
        int shiftBits = (bytesCount * 8) - 8;
        for (int i = 0; i < bytesCount; ++i) {
            buffer.put((byte) ((value >> shiftBits) & 0xFF));
            shiftBits -= 8;
        }
    }

    public <T extends Enum<T>> void writeEnum(T in) {
        // Only the ordinal is written, so readers must use the same enum order to decode it.
        writeInt(1, in.ordinal());
    }

    public void writeString(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Length is the UTF-8 byte count, not the char count, matching how BufferReader.readString
        // sizes its array.
        writeInt(2, bytes.length);
        buffer.put(bytes, 0, bytes.length);
    }

    public void writeLongList(List<Long> list) {
        int count = list.size();
        // Two-byte count then eight-byte values, the layout read by BufferReader.readLongList.
        writeInt(2, count);
        for (int i = 0; i < count; ++i) {
            writeLong(list.get(i));
        }
    }

    public void writeIntList(List<Integer> list) {
        int count = list.size();
        writeInt(2, count);
        for (int i = 0; i < count; ++i) {
            writeInt(4, list.get(i));
        }
    }

    public void writeBoolean(boolean value) {
        buffer.put(value ? (byte) 1 : (byte) 0);
    }

    public void writeContactInfo(ContactInfo contactInfo) {
        // The count written first must equal the pairs written after it, which holds only if
        // hasProperty is true exactly when getProperty returns non-null.
        int count = 0;
        for (PropertyType propertyType : PropertyType.values()) {
            if (contactInfo.hasProperty(propertyType)) {
                ++count;
            }
        }
        writeInt(1, count);
        // Properties go out in enum declaration order, skipping absent ones.
        for (PropertyType propertyType : PropertyType.values()) {
            String value = contactInfo.getProperty(propertyType);
            if (value != null) {
                writeEnum(propertyType);
                writeString(value);
            }
        }
    }

    public void writeChatInfo(ChatInfo chatInfo) {
        writeLong(chatInfo.getChatId());
        writeEnum(chatInfo.getType());
        writeString(chatInfo.getName());
        writeString(chatInfo.getSubject());
        writeString(chatInfo.getAvatarPath());
        writeLong(chatInfo.getLastEventId());
        writeInt(4, chatInfo.getUnreadEventsCount());
        writeInt(4, chatInfo.getUnreadSelfMentionEventsCount());
        writeInt(4, chatInfo.getUnreadReplyCount());
        writeDraftMessage(chatInfo.getDraftMessage());
        writeLongList(chatInfo.getContactIds());
        writeBoolean(chatInfo.isPinned());
        // Millisecond times are written as whole seconds, so 1500 ms is sent as 1 and reads back
        // as 1000 ms.
        writeLong(chatInfo.getPinnedTime() / 1000L);
        writeLong(chatInfo.getDraftTime() / 1000L);
        writeBoolean(chatInfo.isNotificationsEnabled());
        writeBoolean(chatInfo.isClosed());
        writeBoolean(chatInfo.isDeleted());
        // Two-byte feature count, then one ordinal byte per feature, as readChatInfo expects.
        writeInt(2, chatInfo.getFeatures().size());
        for (ChatFeature chatFeature : chatInfo.getFeatures()) {
            writeEnum(chatFeature);
        }
    }

    public void writeDraftMessage(DraftMessage draftMessage) {
        writeString(draftMessage.getText());
        writeEnum(draftMessage.getType());
        writeLong(draftMessage.getEventId());
        writeString(draftMessage.getFilePath());
        writeString(draftMessage.getPreviewPath());
    }

    public void writeApplicationInfo(ApplicationInfo applicationInfo) {
        writeString(applicationInfo.deviceModel);
        writeString(applicationInfo.deviceVersion);
        writeString(applicationInfo.appName);
        // A null app version is written as a zero-length string, which BufferReader.readString
        // reads back as an empty string.
        if (applicationInfo.appVersion != null) {
            writeString(applicationInfo.appVersion);
        } else {
            writeString("");
        }
        writeString(applicationInfo.devicePlatform);
        // Device features are appended after the platform string by passing this writer, so they
        // share its position.
        DeviceFeatureKt.writeDeviceFeatures(this, applicationInfo.deviceFeatures);
    }

    @Override
    public void close() {
        ((Buffer) buffer).clear();
    }

}
