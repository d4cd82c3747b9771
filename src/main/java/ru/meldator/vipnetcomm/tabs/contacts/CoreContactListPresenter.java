/*
 * Keeps the contact list screen supplied with contacts, filtered by the current search and sorted
 * with favorites first. The constructor subscribes to the contact manager's live contacts. Each
 * update is mapped to ContactItem on a private single-thread scheduler, stored in contacts and
 * pushed into a BehaviorSubject. resume subscribes the view to that subject, pause drops the
 * subscription, and destroy ends the contact subscription and the scheduler. Search, favorite
 * toggling and calls run as one-off background tasks that report back on the main thread.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.Stream;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.call.CallEntryPoint;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.util.NamesSearchHelper;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

class CoreContactListPresenter implements ContactListPresenter {

  private static Logger L =
      LoggerFactory.getLogger(CoreContactListPresenter.class.getSimpleName());

  /**
   * Lowercased search text, read by the comparator and by mapBySearch. When it is null or empty,
   * no filtering happens.
   */
  private volatile String searchText;

  /**
   * One thread runs both the contact updates in init and the search pass in submitSearch, so
   * writes to contacts never overlap that read.
   */
  private Scheduler scheduler = new SingleScheduler();

  private BehaviorSubject<List<ContactItem>> contactsSubject = BehaviorSubject.create();
  private final List<ContactItem> contacts = new ArrayList<>();
  /**
   * Favorites come first: Boolean.compare(true, false) is 1, and the negation makes it -1. Within
   * each group, names are ordered by search priority while a search is active, otherwise
   * alphabetically ignoring case.
   */
  private final Comparator<ContactItem> comparator = (o1, o2) -> {
    int comparison = -Boolean.compare(o1.favorite, o2.favorite);
    if (comparison == 0) {
      if (!TextUtils.isEmpty(searchText)) {
        comparison = NamesSearchHelper
            .compare(searchText, o1.name.toLowerCase(), o2.name.toLowerCase());
      } else {
        comparison = o1.name.compareToIgnoreCase(o2.name);
      }
    }

    return comparison;
  };

  private ContactListView view;
  private RxContactManager rxContactManager;
  private RxChatManager rxChatManager;

  private Disposable uiUpdates;
  private CompositeDisposable innerDisposables;

  CoreContactListPresenter(Context context, ContactListView view) {
    this.view = view;
    RxCore rxCore = RxCore.getInstance(context);
    rxContactManager = rxCore.getRxContactManager();
    rxChatManager = rxCore.getRxChatManager();

    innerDisposables = init();
  }

  @Override
  public void resume() {
    // A BehaviorSubject replays its latest value to new subscribers. After the cached list is
    // shown right away, skip(1) stops that same list from being delivered twice.
    boolean shouldShowCache = contactsSubject.hasValue();
    if (shouldShowCache) {
      view.setContacts(mapBySearch(contactsSubject.getValue()));
    }

    uiUpdates = contactsSubject
        .skip(shouldShowCache ? 1 : 0)
        .map(this::mapBySearch)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(view::setContacts);
  }

  @Override
  public void pause() {
    uiUpdates.dispose();
  }

  @Override
  public void destroy() {
    innerDisposables.dispose();
    scheduler.shutdown();
  }

  @Override
  public void submitSearch(String text) {
    // Setting the text and reading contacts both happen on the single scheduler, so the search
    // sees a complete list. Only the result moves to the main thread.
    Completable
        .fromRunnable(() -> searchText = text.toLowerCase())
        .subscribeOn(scheduler)
        .toSingle(() -> contacts)
        .map(this::mapBySearch)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(view::setContacts);
  }

  @Override
  public void changeFavoriteProperty(long contactId) {
    // Loads the contact first, because the pinned toggle takes the ContactInfo and not just its
    // id.
    rxContactManager
        .contact(contactId)
        .flatMapCompletable(rxContactManager::changeContactPinnedProperty)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
          L.debug("Change favorite property of contact {} completed", contactId);
        }, exception -> {
          L.error(exception.toString(), exception);
        });
  }

  @Override
  public void call(Context context, long contactId) {
    // A call needs a chat id, so a P2P chat with the contact is created first. Its id then goes to
    // the call entry point on the main thread.
    rxChatManager
        .create(ChatType.P2P, contactId)
        .subscribeOn(Schedulers.io())
        .map(ChatInfo::getChatId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(chatId -> {
          CallEntryPoint.INSTANCE.sendCall(context, chatId, false);
        }, exception -> {
          L.error(exception.toString(), exception);
        });
  }

  private CompositeDisposable init() {
    CompositeDisposable disposables = new CompositeDisposable();
    disposables.add(
        rxContactManager
            .actualContacts()
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(scheduler)
            .map(contacts -> Stream.of(contacts).map(this::mapContact).toList())
            .subscribe(contacts -> {
              this.contacts.clear();
              this.contacts.addAll(contacts);
              // Emits a copy so that later clear and addAll calls do not change a list subscribers
              // already hold. The items inside are shared, not copied.
              contactsSubject.onNext(new ArrayList<>(this.contacts));
            }, exception -> {
              L.error(exception.toString(), exception);
            }));

    return disposables;
  }

  private List<ContactItem> mapBySearch(List<ContactItem> contacts) {
    return Stream
        .of(contacts)
        .map(contact -> {
          // During a search, a contact with no match (-1) becomes null and is removed. For
          // example, a match at 2 with search text of length 3 sets highlighting from 2 to 5.
          if (!TextUtils.isEmpty(searchText)) {
            String loweredName = contact.name.toLowerCase();
            int matchIndex = NamesSearchHelper.getPriorityIndexOf(searchText, loweredName);
            if (matchIndex != -1) {
              contact.setHighlightingStart(matchIndex);
              contact.setHighlightingEnd(matchIndex + searchText.length());

              return contact;
            }

            return null;
          }

          // Without a search, -1 clears any highlighting left by an earlier search, because the
          // same item objects are reused.
          contact.setHighlightingStart(-1);
          contact.setHighlightingEnd(-1);
          return contact;
        })
        .withoutNulls()
        .sorted(comparator)
        .toList();
  }

  private ContactItem mapContact(ContactInfo contactInfo) {
    return ContactItem.builder()
        .withId(contactInfo.getId())
        .withName(contactInfo.getDisplayName())
        .withAvatarPath(contactInfo.getAvatarPreview())
        .withFavorite(contactInfo.isPinned())
        .build();
  }
}
