/*
 * Lifecycle and filter calls that the view forwards to its presenter.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.base;

interface SelectContactPresenter {
    void resume();

    void pause();

    void destroy();

    void setNameFilter(String nameFilter);
}
