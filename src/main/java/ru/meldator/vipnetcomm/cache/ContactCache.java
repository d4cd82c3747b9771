/*
 * Keeps a bounded in-memory map from contact id to ContactData and shares it as one process-wide
 * instance. Reads go through getContactData: a hit comes straight from the LruCache, and a miss
 * blocks on the contact manager, converts the ContactInfo with mapContactInfo and stores the
 * result. A subscription made in the constructor also puts every changed contact into the same
 * cache, so entries are refreshed without any caller asking. invalidate empties the cache, and the
 * next lookups fetch again.
 */
package ru.meldator.vipnetcomm.cache;

import android.content.Context;
import android.util.LruCache;

import io.reactivex.schedulers.Schedulers;

import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

public class ContactCache {

  /**
   * Properties requested for a single contact when getContactData misses the cache.
   */
  private static final PropertyType[] CONTACT_PROPERTIES = {
      PropertyType.ID,
      PropertyType.CONTACT_NAME,
      PropertyType.DISPLAY_NAME,
      PropertyType.AVATAR_PREVIEW,
      PropertyType.TYPE
  };

  private static volatile ContactCache INSTANCE;

  private final LruCache<Long, ContactData> contactCache;
  private final RxContactManager rxContactManager;

  private ContactCache(Context context) {
    // Holds at most 100 contacts; putting a 101st drops the least recently used entry.
    this.contactCache = new LruCache<>(100);
    rxContactManager = RxCore.getInstance(context).getRxContactManager();

    // Lives as long as the singleton. Each emitted list is flattened so that every changed contact
    // is mapped and put under its id, replacing any older entry. Mapping runs on the io scheduler
    // because mapContactInfo blocks on ownId.
    rxContactManager.changedContacts()
        .observeOn(Schedulers.io())
        .flatMapIterable(list -> list)
        .map(this::mapContactInfo)
        .subscribe(data -> contactCache.put(data.id, data));
  }

  public static ContactCache getInstance(Context context) {
    if (INSTANCE == null) {
      synchronized (ContactCache.class) {
        if (INSTANCE == null) {
          // The second null check inside the lock stops two racing threads from each building an
          // instance. Only the application context is passed in, so the singleton does not hold
          // the caller's own context.
          INSTANCE = new ContactCache(context.getApplicationContext());
        }
      }
    }
    return INSTANCE;
  }

  public void invalidate() {
    contactCache.evictAll();
  }

  public String getDisplayName(long contactId) {
    ContactData contactData = getContactData(contactId);
    return contactData == null ? null : contactData.displayName;
  }

  public ContactData getContactData(long contactId) {
    // -1 означает собственный контакт
    if (contactId == -1L) {
      // From here on the own contact is looked up and cached under its real id, never under -1.
      contactId = rxContactManager.ownId().blockingGet();
    }
    ContactData contactData = contactCache.get(contactId);
    if (contactData == null) {
      synchronized (contactCache) {
        // проверим кеш еще раз, т.к. до получения лока кеш мог быть заполнен другим потоком
        contactData = contactCache.get(contactId);
        // если в кеше контакта все еще нет, то получим данные с сервиса и сохраним их в кеш
        if (contactData == null) {
          // If the fetch or the mapping throws, nothing is cached and null is returned, so the
          // next call asks the service again.
          try {
            contactData = rxContactManager.contact(contactId, CONTACT_PROPERTIES)
                .map(this::mapContactInfo)
                .blockingGet();
            contactCache.put(contactId, contactData);
          } catch (Exception e) {
            // do nothing
          }
        }
      }
    }
    return contactData;
  }

  private ContactData mapContactInfo(ContactInfo info) {
    ContactData.Type type;
    switch (info.getType()) {
      case EXTERNAL:
        type = ContactData.Type.VIPNET_EXTERNAL;
        break;
      case SIP:
        type = ContactData.Type.SIP;
        break;
      default:
        type = ContactData.Type.VIPNET_LOCAL;
    }
    // isSelfContact is computed by blocking on ownId for each mapped contact and comparing that id
    // with this contact's id.
    return new ContactData(
        info.getId(),
        info.getName(),
        info.getDisplayName(),
        info.getAvatarPreview(),
        type,
        rxContactManager.ownId().blockingGet() == info.getId()
    );
  }
}
