/*
 * Checks BufferWriter and BufferReader against each other. Values written in one order must read
 * back in that same order, so every read must use the same type and width as its write. The tests
 * also check the byte layout directly: big-endian order, exact sizing of a buffer built from one
 * string, and unsigned 2-byte integers. Further tests round-trip a ChatInfo, whose pinned time
 * loses its sub-second part, and a ContactInfo built from a counted list of typed properties.
 */
package ru.meldator.vipnetconnectwrapper.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.meldator.vipnetconnectwrapper.chatManager.ChatFeature;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.chatManager.DraftMessage;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

/** The big-endian wire encoding that every native call of the wrapper rests on. */
@RunWith(RobolectricTestRunner.class)
public class WireEncodingTest {

    @Test
    public void primitivesAndListsRoundTripBigEndian() {
        BufferWriter writer = new BufferWriter(64);
        // The long takes offsets 0 through 7, so the next value starts at offset 8.
        writer.writeLong(-2L);
        // 258 is 0x0102. Written in two bytes with the high byte first, it puts 0x01 at offset 8
        // and 0x02 at offset 9, which the absolute gets below check.
        writer.writeInt(2, 258);
        writer.writeInt(4, -1);
        // The Cyrillic text checks that multi-byte characters survive the round trip.
        writer.writeString("Привет");
        writer.writeString("");
        // 1L << 40 needs more than 32 bits, so the list must keep full 64-bit elements.
        writer.writeLongList(Arrays.asList(7L, 1L << 40));
        writer.writeIntList(Collections.singletonList(65536));
        writer.writeBoolean(true);
        writer.writeEnum(ChatType.GROUP);
        ByteBuffer buffer = writer.getDirectBuffer();
        assertEquals(0x01, buffer.get(8));
        assertEquals(0x02, buffer.get(9));

        // The reads mirror the writes one for one; one wrong width would misalign every value
        // after it.
        BufferReader reader = new BufferReader(buffer);
        assertEquals(-2L, reader.readLong());
        assertEquals(258, reader.readInt(2));
        // A 4-byte -1 comes back as -1, unlike the 2-byte case below, which is unsigned.
        assertEquals(-1, reader.readInt(4));
        assertEquals("Привет", reader.readString());
        assertEquals("", reader.readString());
        assertEquals(Arrays.asList(7L, 1L << 40), reader.readLongList());
        assertEquals(Collections.singletonList(65536), reader.readIntList());
        assertTrue(reader.readBoolean());
        assertEquals(ChatType.GROUP, reader.readEnum(ChatType.class));
    }

    @Test
    public void stringBufferIsSizedExactlyAndShortIntsAreUnsigned() {
        ByteBuffer buffer = new BufferWriter("abc").getDirectBuffer();
        // "abc" is three bytes, so the writer adds two more. Capacity and position both being 5
        // show the buffer is allocated to exactly what was written.
        assertEquals(5, buffer.capacity());
        assertEquals(5, buffer.position());
        // The reader still finds "abc" although the position is at the end, so it does not start
        // from that position.
        assertEquals("abc", new BufferReader(buffer).readString());

        BufferWriter writer = new BufferWriter(2);
        writer.writeInt(2, 0xFFFF);
        // 0xFFFF read from two bytes gives 65535, not -1, so 2-byte reads are unsigned.
        assertEquals(65535, new BufferReader(writer.getDirectBuffer()).readInt(2));
    }

    @Test
    public void chatRecordKeepsDraftAndDropsSubSecondTimes() {
        ChatInfo chat = new ChatInfo();
        chat.setChatId(42);
        chat.setType(ChatType.GROUP);
        chat.setName("Team");
        chat.setSubject("Plans");
        chat.setAvatarPath("");
        chat.setUnreadEventsCount(3);
        DraftMessage draft = new DraftMessage();
        draft.setText("half");
        draft.setType(DraftMessage.DraftType.CITE);
        draft.setEventId(9);
        chat.setDraftMessage(draft);
        chat.setContactIds(Arrays.asList(1L, 2L));
        chat.setPinned(true);
        chat.setPinnedTime(1500);
        chat.setFeatures(Arrays.asList(ChatFeature.CALL, ChatFeature.FILE_TRANSFER));

        // ChatInfo.MAX_SIZE is used as the capacity for one encoded chat record.
        BufferWriter writer = new BufferWriter(ChatInfo.MAX_SIZE);
        writer.writeChatInfo(chat);
        ChatInfo read = new BufferReader(writer.getDirectBuffer()).readChatInfo();

        assertEquals(42, read.getChatId());
        assertEquals("Plans", read.getSubject());
        assertEquals(3, read.getUnreadEventsCount());
        // The draft is compared whole, so its text, type and event id must all survive.
        assertEquals(draft, read.getDraftMessage());
        assertEquals(Arrays.asList(1L, 2L), read.getContactIds());
        // 1500 written comes back as 1000: the part below a whole thousand is dropped.
        assertEquals(1000, read.getPinnedTime());
        assertEquals(Arrays.asList(ChatFeature.CALL, ChatFeature.FILE_TRANSFER), read.getFeatures());
    }

    @Test
    public void contactRecordCarriesOnlyItsProperties() {
        BufferWriter writer = new BufferWriter(ContactInfo.MAX_SIZE);
        // The first byte is the number of properties, and each property follows as its type and
        // then its string value.
        writer.writeInt(1, 2);
        writer.writeEnum(PropertyType.ID);
        writer.writeString("11");
        writer.writeEnum(PropertyType.DISPLAY_NAME);
        writer.writeString("Anna");
        ContactInfo contact = new BufferReader(writer.getDirectBuffer()).readContactInfo();

        // The ID property "11" is read as hexadecimal: 1×16 + 1 = 17.
        assertEquals(17, contact.getId());
        assertEquals("Anna", contact.getDisplayName());
        // Only ID and DISPLAY_NAME were written, so IP is absent.
        assertFalse(contact.hasProperty(PropertyType.IP));

        BufferWriter again = new BufferWriter(ContactInfo.MAX_SIZE);
        again.writeContactInfo(contact);
        // Rewriting the contact starts with the count 2 again, so only the properties it holds are
        // written.
        assertEquals(2, again.getDirectBuffer().get(0));
    }
}
