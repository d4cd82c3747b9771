/*
 * Full-screen call screen that can show over the lock screen and attaches itself to the shared
 * CallService. onCreate sets the window flags. init picks up the current service and observes its
 * call-end LiveData, and setFragment places a CallBaseFragment. destroyScreen removes the observer
 * and drops the references, and onNewIntent runs destroyScreen, init and setFragment again to
 * reopen a screen whose call has already ended. When the screen stops while the call is alive, a
 * floating CallAlertWindow is shown instead. Leaving by Home or Back can shrink the screen to
 * picture-in-picture.
 */
package ru.meldator.vipnetcomm.call;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import butterknife.ButterKnife;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.screencapturing.ScreenCapture;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorHandlingActivity;
import ru.meldator.vipnetcomm.baseActivity.permissions.Permission;
import ru.meldator.vipnetcomm.baseActivity.permissions.RequiresPermissions;
import ru.meldator.vipnetcomm.call.alert_window.CallAlertWindow;
import ru.meldator.vipnetcomm.call.call_screen.UserInteractionListener;
import ru.meldator.vipnetcomm.call.call_screen.fragments.CallBaseFragment;
import ru.meldator.vipnetcomm.call.service.CallService;
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;

@RequiresPermissions(permissions = {
    Permission.MICROPHONE,
    Permission.PHONE,
    Permission.ALERT_WINDOW
})
public class CallActivity extends ErrorHandlingActivity {

    private static final Logger L = LoggerFactory.getLogger(CallActivity.class.getSimpleName());

    // Wait in milliseconds between call end and finish() when a close delay is needed.
    private static final long FINISH_ACTIVITY_DELAY = 1000;

    /**
     * Код для запроса на разрешение "Отображение поверх других окон"
     */
    private static final int REQUEST_CODE_DRAW_OVERLAY = 644;

    /**
     * Запросить запуск активити звонка
     */
    public static void start(Context context) {
        L.debug("start");
        Intent intent = new Intent(context, CallActivity.class);
        // NEW_TASK is required when the context is not an Activity; startActivity from such a
        // context throws without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Запросить запуск активити звонка через pending intent
     *
     * @return успешность запуска
     */
    public static boolean startByPendingIntent(Context context) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and an equal intent on each call, so the system hands back the same
        // PendingIntent; FLAG_IMMUTABLE stops the intent from being filled in by the sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            // True only means the intent was sent, not that the activity has started; false comes
            // only from a cancelled PendingIntent.
            pendingIntent.send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            L.debug(e.getMessage(), e);
            return false;
        }
    }

    private PowerManager powerManager;
    private CallService callService;
    private CallAlertWindow callAlertWindow;
    private UserInteractionListener userInteractionListener;
    private boolean isStartInteractive;

    private volatile boolean isCallFinished;
    private Disposable delayedFinish;
    private Observer<CallEndReason> callEndObserver;

    //region lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.debug("onCreate");
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        Window window = getWindow();
        // Lets the call screen appear above the keyguard, wake the display and keep it on while
        // this window is visible.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // On Android 9 and later, content is kept out of the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }

        // From API 27 these activity methods take over from the window flags above, so both are
        // set. A failure here is only logged because the flags are already applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                setTurnScreenOn(true);
                setShowWhenLocked(true);
            } catch (Exception e) {
                L.error(e.toString(), e);
            }
        }

        setContentView(R.layout.call_fragment_activity);
        ButterKnife.bind(this);

        init();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            setFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.debug("onNewIntent, isCallFinished = {}", isCallFinished);
        // Only a screen whose call has already ended is rebuilt; while the call is still running,
        // the new intent changes nothing here.
        if (isCallFinished) {
            isCallFinished = false;

            // если скрыли окно звонка и открыли его через нотификацию
            // то предыдущее состояние активити необходимо очистить
            destroyScreen();
            init();
            setFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without ConnectionService, a volume key pressed during an incoming ring silences the
        // ringtone and is consumed, so the volume does not change. In every other case the key
        // gets normal handling.
        if (!CallService.Companion.getUseConnectionService() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (callService != null) {
                if (callService.getCallViewStates().getValue() == CallViewState.RINGING_INCOMING) {
                    callService.silenceRinging();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected CoordinatorLayout getCoordinatorLayout() {
        return findViewById(R.id.coordinator_layout);
    }

    void init() {
        L.debug("init");
        // Takes whichever service instance is current at this moment. With none, there is no call
        // to show and the activity finishes at once.
        callService = CallService.Companion.getShared();

        if (callService == null) {
            L.error("Creating CallActivity on undefined call event");
            finish();
            return;
        }

        long chatId = callService.getChatId();
        long eventId = callService.getCallId();
        L.debug("Current call info: chatId={}, callEventId={}", chatId, eventId);

        callAlertWindow = CallAlertWindow.get(this, callService);

        // Copied into a final local so the lambda keeps the service it was registered on, even
        // after destroyScreen clears callService.
        final CallService capturedCallService = callService;
        callEndObserver = reason -> {
            L.debug("finish call event");

            isCallFinished = true;
            // без задержки закрываем неотвеченный входящий звонок и окно в режиме картинка в картинке
            boolean needCloseDelay = (!capturedCallService.isIncoming() || capturedCallService.isIncomingCallWasAnswered())
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInPictureInPictureMode());
            L.debug("need close delay: {}", needCloseDelay);

            if (needCloseDelay) {
                // The Disposable is kept so destroyScreen can cancel a pending finish, for example
                // when onNewIntent reopens the screen during the one-second wait.
                delayedFinish = Single.timer(FINISH_ACTIVITY_DELAY, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ignored -> {
                        L.debug("delayed finishing CallActivity");
                        finish();
                    });
            } else {
                finish();
            }
        };
        // LiveData with this activity as owner delivers the end only while the activity is
        // started, and drops the observer when the activity is destroyed.
        callService.getCallEnd().observe(this, callEndObserver);
    }

    @Override
    protected void onStart() {
        L.debug("onStart");
        super.onStart();
        if (callAlertWindow != null) {
            // The floating window is hidden whenever the full screen becomes visible again.
            callAlertWindow.hide();
        }

        // Records whether the screen was on at start, so onStop can tell that the screen was
        // turned off while this activity was showing.
        isStartInteractive = powerManager.isInteractive();
    }

    @Override
    protected void onStop() {
        L.debug("onStop");

        // silence ringing for incoming calls when the interactive screen turns off
        // only for calls without ConnectionService
        if (!CallService.Companion.getUseConnectionService()) {
            // Example: the screen was on at start and is off now, so the ringing is silenced. If
            // the screen was already off at start, stopping does not silence anything.
            if (!powerManager.isInteractive() && isStartInteractive) {
                if (callService != null) {
                    if (callService.getCallViewStates().getValue() == CallViewState.RINGING_INCOMING) {
                        callService.silenceRinging();
                    }
                }
            }
        }

        // The floating window is shown only while the call is alive; once the call has ended or is
        // FINISHING, the screen simply goes away.
        if (callAlertWindow != null) {
            // show alert window only if it needed
            if (callService != null
                    && callService.getCallViewStates().getValue() != CallViewState.FINISHING
                    && !isCallFinished) {

                callAlertWindow.show();
            }
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        // Home leads to this callback, which tries picture-in-picture; the returned result is not
        // used here.
        enterPictureInPictureIfRequired();
    }

    @Override
    protected void onDestroy() {
        L.debug("onDestroy()");
        destroyScreen();
        super.onDestroy();
    }
    //endregion lifecycle

    //region Picture in Picture

    private boolean enterPictureInPictureIfRequired() {
        // PictureInPictureParams exists from API 26, so on older versions this always returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isNeedPictureInPicture()) {
                View view = getWindow().getDecorView();
                int w = view.getWidth();
                int h = view.getHeight();
                // A decor view that has not been laid out yet reports zero size, which gives no
                // usable ratio and would divide by zero, so picture-in-picture is skipped.
                if (w != 0 && h != 0) {
                    PictureInPictureParams.Builder pipParams = new PictureInPictureParams.Builder();
                    float aspectRatio = (float) w / h;
                    Rational rational;
                    // соотношение не должно быть меньше 1:2 (1/2) и больше 2:1 (2/1)
                    if (aspectRatio < 0.5f) {
                        rational = new Rational(1, 2);
                    } else if (aspectRatio > 2.f) {
                        rational = new Rational(2, 1);
                    } else {
                        rational = new Rational(w, h);
                    }
                    pipParams.setAspectRatio(rational);
                    enterPictureInPictureMode(pipParams.build());
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNeedPictureInPicture() {
        // Picture-in-picture is used only when no screen capture is running and the fragment in
        // the container asks for it.
        Fragment topFragment = getSupportFragmentManager().findFragmentById(com.vipnet.connect.R.id.container);

        return !ScreenCapture.INSTANCE.isActive()
                && topFragment instanceof CallBaseFragment
                && ((CallBaseFragment) topFragment).isPictureInPictureRequired();
    }

    //endregion Picture in Picture

    private void destroyScreen() { // not destroy(): Context has a hidden destroy() on API 35
        L.debug("destroy()");

        // When onNewIntent rebuilds the screen, the old observer would otherwise stay registered
        // with this same activity and fire together with the new one.
        if (callEndObserver != null && callService != null) {
            callService.getCallEnd().removeObserver(callEndObserver);
            callEndObserver = null;
        }
        if (delayedFinish != null) {
            delayedFinish.dispose();
            delayedFinish = null;
        }
        // Cleared so that the following init starts fresh and that onKeyDown and onStop skip
        // service work after destruction.
        callAlertWindow = null;
        callService = null;
    }

    private void setFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.vipnet.connect.R.id.container, new CallBaseFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back first tries picture-in-picture. Without the overlay permission, the user is asked
        // before leaving. Cancel, dismissing the dialog, or a failure to open settings all fall
        // through to the normal back behavior.
        if (!enterPictureInPictureIfRequired()) {
            // без разрешения на отображение поверх окон предлагаем его выдать
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.error_no_alert_window_permission)
                        .setMessage(R.string.error_permission_details)
                        .setNegativeButton(R.string.action_cancel, (dialog, which) -> {
                            super.onBackPressed();
                        })
                        .setPositiveButton(R.string.error_enable_permission, (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.fromParts("package", getPackageName(), null));
                            try {
                                startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY);
                            } catch (Exception e) {
                                L.error(e.toString(), e);
                                super.onBackPressed();
                            }
                        })
                        .setOnCancelListener((dialog) -> super.onBackPressed())
                        .show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DRAW_OVERLAY) {
            // Whether or not the permission was granted, back is finished afterwards, posted to
            // the view so it runs on a later main-thread pass rather than inside this callback.
            findViewById(com.vipnet.connect.R.id.container).post(super::onBackPressed);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key interaction is forwarded to at most one listener; a later
        // setUserInteractionListener call replaces the previous one.
        if (userInteractionListener != null) {
            userInteractionListener.onUserInteraction();
        }
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        userInteractionListener = listener;
    }

    @Override
    protected void onShowErrorSnackbar(int height) {
        // Bottom padding equal to the snackbar height keeps the call UI above it;
        // onHideErrorSnackbar resets it to zero.
        findViewById(com.vipnet.connect.R.id.container).setPadding(0, 0, 0, height);
    }

    @Override
    protected void onHideErrorSnackbar(int height) {
        findViewById(com.vipnet.connect.R.id.container).setPadding(0, 0, 0, 0);
    }
}
