/*
 * Immutable value holding the contact fields the cache keeps. The contact kind is reduced to
 * local, external or SIP, and a flag marks the user's own contact.
 */
package ru.meldator.vipnetcomm.cache;

public class ContactData {

  public enum Type {
    VIPNET_LOCAL,
    VIPNET_EXTERNAL,
    SIP;
  }

  public final long id;
  public final String name;
  public final String displayName;
  public final String avatarPreview;
  public final Type type;
  public final boolean isSelfContact;

  public ContactData(long id, String name, String displayName, String avatarPreview, Type type, boolean isSelfContact) {
    this.id = id;
    this.name = name;
    this.displayName = displayName;
    this.avatarPreview = avatarPreview;
    this.type = type;
    this.isSelfContact = isSelfContact;
  }
}
