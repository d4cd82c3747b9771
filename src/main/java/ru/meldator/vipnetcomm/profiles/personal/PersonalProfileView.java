/*
 * Contract a personal-profile presenter drives: contact display, avatar reload and progress, load
 * errors, no-contact state, and a resumed-state query.
 */
package ru.meldator.vipnetcomm.profiles.personal;

import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

interface PersonalProfileView {
    void reloadAvatar(ContactInfo contactInfo);
    void setContact(ContactInfo contactInfo);
    void setNoContact();
    void setAvatarProgress(boolean avatarProgress);
    void showLoadAvatarError();
    boolean isResumedState();
}
