/*
 * Immutable holder for a contact's id, network number, name and IP address, with the address
 * stored as an int.
 */
package ru.meldator.vipnetconnectwrapper.contactService;

/**
 * Class, which saves information about contacts.
 */
public class CoreContact {

    public final int id;
    public final int networkNumber;
    public final String name;
    public final int ip;

    public CoreContact(int id, int networkNumber, String name, int ip) {
        this.id = id;
        this.networkNumber = networkNumber;
        this.name = name;
        this.ip = ip;
    }
}
