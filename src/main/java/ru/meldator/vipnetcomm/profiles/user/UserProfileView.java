package ru.meldator.vipnetcomm.profiles.user;

import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactStatus;

/**
 * What UserProfilePresenter shows on the contact profile screen.
 */
interface UserProfileView {
    void setContact(ContactInfo contactInfo);

    /**
     * A contact of another network: read-only, without favourite, notifications or actions.
     */
    void setExternalContact(ContactInfo contactInfo);

    void setContactStatus(ContactStatus contactStatus);

    void setNoContact();

    void showMaxFavoritesError(int maxFavoritesCount);

    boolean isResumedState();

    void setCallButtonVisibility(boolean isVisible);

    void setNotificationEnabled(boolean enabled);

    void showMediaCount(int count);
}
