/*
 * Exercises the profile tab of MainActivity, the about screen, the debug settings screen and the
 * client update dialog in Robolectric by tapping and scrolling through JobsApp, then checking
 * stored settings, dialogs or started intents. profileTab opens the main activity, switches the
 * bottom navigation to the profile item and returns only once the own name is shown. text and tab
 * then reach into whichever TabProfileFragment is attached, however deeply it is nested. Data from
 * RxCore arrives asynchronously, so checks go through idleUntil, which polls a labelled condition
 * instead of asserting at once.
 */
package ru.meldator.vipnetcomm.tabs.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.app;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.about.AboutAppActivity;
import ru.meldator.vipnetcomm.backup.settings.BackupSettingsActivity;
import ru.meldator.vipnetcomm.debugSettings.DebugPreferences;
import ru.meldator.vipnetcomm.debugSettings.DebugSettingsActivity;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import standin.HostApp;

/** E1 profile tab, E2 about and debug settings, E7 the VPN client's software updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ProfileJobsTest {

    /**
     * Callers rely on this returning only after the name label is filled, so any later tab()
     * lookup finds the fragment view already created and bound.
     */
    private MainActivity profileTab() {
        JobsApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The navigation view is polled for rather than assumed, so it exists before it is cast
        // and used to select the profile item.
        idleUntil("main screen", () -> main.findViewById(R.id.bottomNavigation) != null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.profile);
        idleUntil("own name", () -> text(main, R.id.name).equals("Anna Smirnova (phone)"));
        return main;
    }

    /**
     * Returns an empty string while the fragment or the view is still missing, so idleUntil
     * conditions can call equals on the result without null checks during loading.
     */
    private static String text(MainActivity main, int id) {
        View tab = tab(main.getSupportFragmentManager().getFragments());
        TextView view = tab == null ? null : tab.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Depth-first search: a TabProfileFragment yields its own view, and any other fragment is
     * searched through its child fragments. A TabProfileFragment whose view is still null is
     * passed over and the loop moves on, and null comes back when nothing matches.
     */
    private static View tab(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            View v = f instanceof TabProfileFragment ? f.getView() : tab(f.getChildFragmentManager().getFragments());
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void profileTabShowsTheOwnNodeAndStoresTheSwitch() {
        MainActivity main = profileTab();
        RxCore core = RxCore.getInstance(app());
        ContactInfo status = new ContactInfo();
        status.setProperty(PropertyType.STATUS_TEXT, "On duty");
        // The status is written through the contact manager and blocked on, so the tab has to pick
        // the change up from the data layer rather than having its view set directly.
        core.getRxContactManager().updateContact(core.getRxContactManager().ownId().blockingGet(), status).blockingAwait();
        idleUntil("own status", () -> text(main, R.id.statusMessage).equals("On duty"));

        SwitchCompat stop = tab(main.getSupportFragmentManager().getFragments()).findViewById(R.id.stopFileOnCall);
        // Keeping the prior state lets the check pass whichever default the setting has, as long
        // as one tap flips the stored value.
        boolean before = stop.isChecked();
        JobsApp.tap(stop);
        idleUntil("setting stored", () -> core.getRxSettingsManager().isStopFilesWhileTalking().blockingGet() != before);

        // the last item, scrolled to as the user would
        View backup = tab(main.getSupportFragmentManager().getFragments()).findViewById(R.id.backupMenuItem);
        JobsApp.scrollTo(backup);
        JobsApp.tap(backup);
        JobsApp.nextStarted(BackupSettingsActivity.class);
    }

    @Test
    public void aboutShowsVersionsAndDebugSettingsToggleHidingErrors() {
        JobsApp.initialized();
        // JobsApp.initialized() is called first, as in every test here, before any activity is
        // built.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // Tapping the version opens a dialog fragment tagged "versions", which is looked up by tag
        // once it has been added.
        JobsApp.tap(about.findViewById(R.id.app_version));
        idleUntil("versions", () -> about.getSupportFragmentManager().findFragmentByTag("versions") != null);
        String versions = ((TextView) about.getSupportFragmentManager().findFragmentByTag("versions").getView()
                .findViewById(R.id.message)).getText().toString();
        // The whole versions text is passed as the assertion message, so a failure prints what was
        // actually listed.
        assertTrue(versions, versions.contains("connect_core : 1.1.0.2860"));
        JobsApp.tap(about.findViewById(R.id.about_web));
        // Only the action of the intent started by the web link is checked, not its target.
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        shadowOf(about).clickMenuItem(R.id.openDebugSettings);
        // The intent captured from the menu click is reused to build the activity below, so the
        // settings screen starts with the same extras the about screen sent.
        Intent debug = shadowOf(about).getNextStartedActivity();
        assertEquals(DebugSettingsActivity.class.getName(), debug.getComponent().getClassName());

        DebugSettingsActivity settings = Robolectric.buildActivity(DebugSettingsActivity.class, debug).setup().get();
        SwitchCompat hideErrors = settings.findViewById(R.id.hide_errors_switch);
        assertTrue(hideErrors.isChecked());
        JobsApp.tap(hideErrors);
        // The value is read through a new DebugPreferences, so the check goes through the
        // preference store rather than the switch's own checked state.
        assertFalse(new DebugPreferences(app()).areErrorsHidden());
    }

    @Test
    public void tripleTapOnDebugSettingsOffersTheReportWithTheDatabase() {
        JobsApp.initialized();
        DebugSettingsActivity settings = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        View withDb = settings.findViewById(R.id.save_report_and_db);
        // The view must stay hidden before each of the three toolbar taps and show only after the
        // third, so appearing after fewer taps fails the test.
        for (int i = 0; i < 3; i++) {
            assertFalse(withDb.isShown());
            JobsApp.tap(settings.findViewById(R.id.toolbar));
        }
        assertTrue(withDb.isShown());
        // A view that has only just become visible has not been measured yet, so the tap waits for
        // a non-zero height.
        idleUntil("laid out", () -> withDb.getHeight() > 0);
        JobsApp.tap(withDb);
        // The extra defaults to false here, so an intent that omits include_core_db fails as well.
        assertTrue(shadowOf(settings).getNextStartedActivity().getBooleanExtra("include_core_db", false));
    }

    @Test
    public void updatesOfTheClientListedAndInstalled() {
        MainActivity main = profileTab();
        // The label is expected to be the updates string formatted with a count of 1.
        idleUntil("updates item", () -> text(main, R.id.updatesMenuItem).equals(app().getString(R.string.label_updates_available, 1)));
        JobsApp.tap(tab(main.getSupportFragmentManager().getFragments()).findViewById(R.id.updatesMenuItem));
        // Both the dialog and an adapter holding exactly one update must be present before going
        // on.
        idleUntil("updates dialog", () -> ShadowDialog.getLatestDialog() != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.updatesList)).getAdapter().getItemCount() == 1);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.updatesList);
        // A view holder for position 0 exists only once the list has been laid out, which is why
        // it is awaited before tapping.
        idleUntil("updates laid out", () -> list.findViewHolderForAdapterPosition(0) != null);
        JobsApp.tap(list.findViewHolderForAdapterPosition(0).itemView);
        // The one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals. Each poll takes the next started activity off the
        // application shadow, so intents with other actions are consumed and skipped until an
        // ACTION_VIEW one arrives.
        Intent[] install = new Intent[1];
        idleUntil("install intent", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        // The install intent must carry the Android package archive MIME type and point at the
        // downloaded file.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getDataString().endsWith("messenger-5.1.0.apk"));
    }
}
