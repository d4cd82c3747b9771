/*
 * Dagger subcomponent in ProfileScope that injects the personal and user profile activities; the
 * application context exposes it through Holder.
 */
package ru.meldator.vipnetcomm.profiles;

import dagger.Subcomponent;

import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;

@Subcomponent
@ProfileScope
public interface ProfileComponent {
    void inject(PersonalProfileActivity activity);

    void inject(UserProfileActivity activity);

    interface Holder {
        ProfileComponent getProfileComponent();
    }
}
