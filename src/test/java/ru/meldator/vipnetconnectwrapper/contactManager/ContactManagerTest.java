/*
 * Checks ContactManager on a freshly opened Core. The first test decodes the fixed node list into
 * ContactInfo records and tests lookups by id, while the second looks contacts up by SIP address,
 * counts the two contact lists and updates contacts. Failures from the core come back as
 * ContactManagerException, and lookups of unknown ids come back as null.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.meldator.vipnetconnectwrapper.StandInCore;
import ru.meldator.vipnetconnectwrapper.core.Core;

/** ContactManager over the core stand-in: ContactInfo decoding, lookups by key, error codes. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    @Test
    public void contactsFromTheNodeDatabaseDecode() {
        ContactManager contacts = StandInCore.open().getContactManager();
        assertEquals(StandInCore.OWN, contacts.getOwnContactId());
        List<ContactInfo> all = contacts.getAllContacts();
        ContactInfo alice = null;
        // ALICE is found by id rather than by position, so the test does not depend on the order
        // of the list.
        for (ContactInfo c : all) if (c.getId() == StandInCore.ALICE) alice = c;
        assertEquals("Alice", alice.getDisplayName());
        assertEquals((int) StandInCore.ALICE, alice.getVipnetId());
        assertEquals(ContactType.CONTACT, alice.getType());
        // The address given when the node was built must come back as this dotted string.
        assertEquals("10.0.0.2", alice.getIp());
        // the default property set leaves TYPE out
        assertNull(contacts.getContact(StandInCore.BOB).getType());
        // An unknown id gives null rather than an exception, and asking for a list holding one
        // known id gives one record.
        assertNull(contacts.getContact(0x7777L));
        assertEquals(1, contacts.getContacts(Collections.singletonList(StandInCore.BOB)).size());
    }

    @Test
    public void sipKeysUpdatesAndErrors() {
        Core core = StandInCore.open();
        ContactManager contacts = core.getContactManager();
        // A bare SIP address and the same address with the "sip:" prefix resolve to the same
        // contact, which is typed SIP and stores the prefixed form as its URI.
        ContactInfo sip = contacts.getContact("100@pbx.example");
        assertEquals(ContactType.SIP, sip.getType());
        assertEquals("sip:100@pbx.example", sip.getProperty(PropertyType.SIP_URI));
        assertEquals(sip.getId(), contacts.getContact("sip:100@pbx.example").getId());
        // A contact with no avatar gives null.
        assertNull(contacts.getAvatar(StandInCore.ALICE));
        // the list without TYPE leaves external contacts out, and neither list has the user's own
        assertEquals(2, contacts.getContacts().size());
        assertEquals(3, contacts.getAllContacts().size());

        ContactInfo rename = new ContactInfo();
        rename.setDisplayName("Al");
        // The update carries only the display name, and a later read shows the new name.
        contacts.updateContact(StandInCore.ALICE, rename);
        assertEquals("Al", contacts.getContact(StandInCore.ALICE).getDisplayName());
        ContactInfo status = new ContactInfo();
        status.setProperty(PropertyType.STATUS_TEXT, "busy");
        try {
            // The same call with a status text is refused for a peer. ProfileJobsTest does the
            // same for the user's own id and expects it to succeed.
            contacts.updateContact(StandInCore.ALICE, status);
            fail("a peer's status text is not the user's to set");
        } catch (ContactManagerException expected) {
            // INVALID_ARG from the core
        }
    }
}
