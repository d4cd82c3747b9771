/*
 * Hosts the app's main screen by putting a MainFragment in the fragment container, then routing
 * calls or chats tab requests from incoming intents to it. It reports the error snackbar height
 * through a BehaviorSubject. On a configuration change it restarts itself under a full-screen
 * snapshot. putAvatarRectOnChangeTheme must run first, to store the snapshot and avatar rectangle
 * in static soft references. onConfigurationChanged hands them to FakeActivity and relaunches
 * MainActivity in a cleared task. The relaunched instance opens on the profile page. If no
 * snapshot survives, the activity simply recreates itself.
 */
package ru.meldator.vipnetcomm.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.SoftReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.ApplicationPreferences;
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorHandlingActivity;
import ru.meldator.vipnetcomm.baseActivity.permissions.Permission;
import ru.meldator.vipnetcomm.baseActivity.permissions.RequiresPermissions;
import ru.meldator.vipnetcomm.globalsearch.GlobalSearchActivity;
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager;
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager;
import ru.meldator.vipnetcomm.unsupportedclient.ClientSupportedCheckerKt;

@RequiresPermissions(
        permissions = {
                Permission.MICROPHONE,
                Permission.PHONE
        })
public class MainActivity extends ErrorHandlingActivity {

    private static final Logger L = LoggerFactory.getLogger(MainActivity.class.getSimpleName());

    // Intent extra holding a serializable Action, read back in handleActionIfRequired.
    private static final String KEY_ACTION = "main_activity_action";

    // Static so the snapshot outlives this instance until onConfigurationChanged. Soft references
    // let the GC drop them under memory pressure, which sends onConfigurationChanged down the
    // recreate() path.
    private static SoftReference<Bitmap> fakeBitmap = null;
    private static SoftReference<Rect> avatarRect = null;
    // Set only on the relaunch intent built in onConfigurationChanged, so onCreate opens
    // MainFragment on the PROFILE page and skips action handling and the client check.
    private static final String KEY_ON_CHANGE_THEME = "main_activity_on_change_theme";

    // Replays its latest value to each new subscriber; 0 means no error snackbar is shown.
    private BehaviorSubject<Integer> errorSnackbarHeight;

    // Resolved through com.vipnet.connect.R, not this package's R, matching the id used in
    // MainActivity_ViewBinding.
    @BindView(com.vipnet.connect.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.content)
    View content;

    @BindView(R.id.fragment_container)
    View rootContainerView;

    private MenuItem lockMenuItem = null;

    @BindString(R.string.application_name_stylized_html)
    String appNameHtml;

    @BindView(R.id.fakeView)
    ImageView fakeView;

    public static Intent getIntentWithAction(Context context, Action action) {
        return new Intent(context, MainActivity.class).putExtra(KEY_ACTION, action);
    }

    public enum Action {
        SHOW_CALLS_TAB, SHOW_CHATS_TAB
    }

    private int rootContainerId = R.id.fragment_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_main );

        ButterKnife.bind(this);

        errorSnackbarHeight = BehaviorSubject.create();
        // Seeds the subject so subscribers get a height immediately, before any snackbar event.
        errorSnackbarHeight.onNext(0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml(appNameHtml));
        // Only on first creation; after a restore the fragment manager re-adds MainFragment
        // itself, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            if (!getIntent().getBooleanExtra(KEY_ON_CHANGE_THEME, false)) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(rootContainerId, new MainFragment())
                        .commit();

                // Runs the client support check off the main thread, passing this activity and its
                // fragment manager.
                Schedulers.io().scheduleDirect(() -> {
                    ClientSupportedCheckerKt.showAlertIfRequired(this, getSupportFragmentManager());
                });

                // commit() is asynchronous, so MainFragment may not yet be in the fragment list
                // here. Posting defers the tab lookup to a later main-thread pass.
                toolbar.post(() -> handleActionIfRequired(getIntent()));
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(rootContainerId, new MainFragment(FragmentPage.PROFILE))
                        .commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Lets an already running instance switch tabs for a new intent without being recreated.
        handleActionIfRequired(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("!!_ onConfigurationChanged");
        // No snapshot was taken, or the GC cleared it, so there is nothing to overlay and a plain
        // recreate is used.
        if (fakeBitmap == null || fakeBitmap.get() == null) {
            recreate();
            return;
        }

        FakeActivity.Companion.setFakeBitmap(fakeBitmap);
        FakeActivity.Companion.setAvatarRect(avatarRect);
        // CLEAR_TASK removes this instance. The new MainActivity carries the profile flag, and
        // FakeActivity starts above it showing the stored snapshot.
        startActivities(new Intent[] {
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(KEY_ON_CHANGE_THEME, true),
                new Intent(this, FakeActivity.class)
        });
        // Suppresses transition animations so the swap is not visible behind the snapshot.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    // Renders the decor view into an ARGB_8888 bitmap of the same size, 4 bytes per pixel, e.g.
    // 1080x1920 takes 8,294,400 bytes. The view must already be laid out, since a zero width or
    // height makes createBitmap throw.
    public void putAvatarRectOnChangeTheme(Rect rect) {
        avatarRect = new SoftReference<>(rect);
        View v = getWindow().getDecorView();
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        v.draw(canvas);
        // Drops the previous snapshot reference before replacing it.
        if (fakeBitmap != null) fakeBitmap.clear();
        fakeBitmap = new SoftReference<>(returnedBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception while fetching or showing the startup toast is ignored, so onResume always
        // continues. A stored 0 means no toast, so no string is looked up by id 0.
        try {
            int toastRes = new ApplicationPreferences(this).popToastOnStartupMessageRes();
            if (toastRes != 0)
                Toast.makeText(this, getString(toastRes), Toast.LENGTH_LONG)
                        .show();
        } catch (Exception e) {

        }

        // The item exists only after onCreateOptionsMenu. Visibility is refreshed here in case the
        // password was set or removed while the activity was paused.
        if (lockMenuItem != null)
            lockMenuItem.setVisible(AuthManager.INSTANCE.isPasswordSet(this));
    }

    public Observable<Integer> getErrorSnackbarHeight() {
        return errorSnackbarHeight;
    }

    @Override
    protected void onShowErrorSnackbar(int height) {
        errorSnackbarHeight.onNext(height);
    }

    @Override
    protected void onHideErrorSnackbar(int height) {
        // Pushes 0 whatever height is passed, since a hidden snackbar takes no space.
        errorSnackbarHeight.onNext(0);
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        // Uses the first MainFragment's coordinator layout; get() throws NoSuchElementException
        // when no MainFragment is attached.
        return Stream.of(getSupportFragmentManager().getFragments()).select(MainFragment.class)
                .findFirst()
                .map(MainFragment::getErrorsCoordinatorLayour)
                .get();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.search:
                GlobalSearchActivity.Companion.start(this);
                return true;
            case R.id.lock:
                LockManager.INSTANCE.lock(this, "by user");
                // After locking, the task is sent to the background through the overridden
                // onBackPressed rather than finishing.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        L.debug("onCreateOptionsMenu");

        getMenuInflater().inflate( R.menu.main, menu );
        lockMenuItem = menu.findItem(R.id.lock);
        lockMenuItem.setVisible(AuthManager.INSTANCE.isPasswordSet(this));
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public void onBackPressed() {
        L.debug("onBackPressed");
        // Keeps the activity alive instead of finishing it, so returning to the app shows the same
        // instance.
        moveTaskToBack(true);
    }

    // handle current action
    private void handleActionIfRequired(Intent data) {

        // Null when the intent has no action extra, in which case nothing happens. If no
        // MainFragment is attached yet, executeIfPresent skips the tab switch.
        Action action = (Action) data.getSerializableExtra(KEY_ACTION);
        L.debug("action : {}", action);

        if (action != null) {
            switch (action) {
                case SHOW_CALLS_TAB:
                    Stream.of(getSupportFragmentManager().getFragments())
                            .select(MainFragment.class)
                            .findFirst()
                            .executeIfPresent(MainFragment::showCallsTab);
                    break;

                case SHOW_CHATS_TAB:
                    Stream.of(getSupportFragmentManager().getFragments())
                            .select(MainFragment.class)
                            .findFirst()
                            .executeIfPresent(MainFragment::showChatsTab);
                    break;
            }
        }
    }
}
