/*
 * Operations the contact list screen asks of its presenter: lifecycle, search, favorite toggling
 * and starting a call.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.content.Context;

interface ContactListPresenter {

  void resume();

  void pause();

  void destroy();

  void submitSearch(String text);

  void changeFavoriteProperty(long contactId);

  void call(Context context, long contactId);
}
