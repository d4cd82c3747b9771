/*
 * Shows an incoming-call alert as a small overlay window drawn over other apps, which the user can
 * tap to open the call screen or long-press and drag to move. The static `showed` field holds the
 * latest instance, so `get()` and `show()` replace an older alert for a different call. `show()`
 * attaches the view, fades it in and starts a presenter that supplies contact details and asks for
 * closing. `hide()` stops the presenter and fades out, and the view is detached only when that
 * fade-out ends.
 */
package ru.meldator.vipnetcomm.call.alert_window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.call.CallActivity;
import ru.meldator.vipnetcomm.call.service.CallService;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class CallAlertWindow implements CallAlertWindowView {
    private static final Logger L = LoggerFactory.getLogger(CallAlertWindow.class.getSimpleName());

    /**
     * Latest shown alert, or null after `hide()`; at most one instance is kept here, and a new one
     * hides the previous.
     */
    private static CallAlertWindow showed;
    @BindView(R.id.contentView)
    View animateView;
    @BindView(com.vipnet.connect.R.id.avatar)
    Avatar avatar;
    private View callAlertView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * True while either fade animation runs, so taps in that window of time are ignored. It is set
     * by the animation callbacks and read by the click listener.
     */
    private volatile boolean viewInProgressState;
    /**
     * Moves the window only after a long press activates it; otherwise it passes touches through.
     */
    private Dragger dragger = new Dragger();

    private CallAlertWindowPresenter presenter;
    private CallService callService;
    private RxChatManager rxChatManager;
    private ContactCache contactCache;

    private CallAlertWindow(Context context, CallService callService) {
        callAlertView = LayoutInflater.from(context).inflate(R.layout.call_alert_window, null, false);
        ButterKnife.bind(this, callAlertView);
        callAlertView.setOnTouchListener(dragger);

        int windowType;

        // Android 8.0 (API 26) and later require TYPE_APPLICATION_OVERLAY for windows over other
        // apps; older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, so the alert does not
        // block the app in use.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Anchoring at the top-left makes `layoutParams.x` and `layoutParams.y` offsets from that
        // corner, which is what Dragger changes.
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alertcall_fade_in_animation);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewInProgressState = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewInProgressState = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.alertcall_fade_out_animation);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewInProgressState = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching happens here rather than in `hide()`, so the view stays visible while
                // it fades. Any active drag is switched off before the view is removed.
                viewInProgressState = false;
                dragger.setActive(false);
                windowManager.removeView(callAlertView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.callService = callService;
        rxChatManager = RxCore.getInstance(context).getRxChatManager();
        contactCache = ContactCache.getInstance(context);
    }

    /**
     * Returns the current alert if it belongs to the same call service. For a different service it
     * hides the old alert and builds a new one, which becomes the one held in `showed`.
     */
    public static CallAlertWindow get(Context context, CallService callService) {
        if (showed != null) {
            if (showed.callService == callService) {
                return showed;
            }
            else {
                showed.hide();
            }
        }
        return showed = new CallAlertWindow(context, callService);
    }

    /**
     * Attaches and animates the window, wires the tap and long-press handlers, and starts a new
     * presenter bound to this view. Any failure is logged and the view is detached again.
     */
    public void show() {
        L.debug("show()");
        try {
            windowManager.addView(callAlertView, layoutParams);
            animateView.startAnimation(fadeInAnimation);
            callAlertView.setOnClickListener(view -> {
                if (!viewInProgressState) {
                    L.debug("onClick");
                    // The listener is cleared only when the call screen actually starts, so a
                    // failed start leaves the alert tappable for a retry.
                    if (CallActivity.startByPendingIntent(view.getContext().getApplicationContext())) {
                        callAlertView.setOnClickListener(null);
                    }
                }
            });
            callAlertView.setOnLongClickListener(view -> {
                // Long press only arms the dragger; the movement itself comes from the touch
                // listener.
                dragger.setActive(true);
                return true;
            });
            presenter = new CallAlertWindowPresenter(callService, rxChatManager, contactCache);
            presenter.setView(this);
            presenter.onShow();

            //закрываем предыдущее окно, если есть, текущее помечаем как 'самое свежее'
            if (showed != null && showed != this) {
                showed.hide();
            }
            showed = this;
        } catch (Exception e) {
            L.error(e.toString());
            // The view may never have been added, so a second failure here is ignored.
            try {
                windowManager.removeView(callAlertView);
            } catch (Exception e1) {
                //nop
            }
        }
    }

    /**
     * Clears `showed` and stops the presenter's subscriptions at once. The view itself is removed
     * when the fade-out animation finishes.
     */
    public void hide() {
        L.debug("hide()");
        showed = null;
        if (presenter != null) {
            presenter.onHide();
            presenter = null;
        }
        animateView.startAnimation(fadeOutAnimation);
    }

    @Override
    public void setInfo(long id, String displayName, String avatarPreview) {
            avatar.loadForInitials(avatarPreview, displayName, id);
    }

    @Override
    public void closeWindow() {
        L.debug("closeWindow");
        hide();
    }

    /**
     * Moves the overlay by the raw screen distance the finger has travelled since the first move
     * event after activation.
     */
    private class Dragger implements View.OnTouchListener {
        private boolean active = false;
        private int initialX = -1;
        private int initialY = -1;
        private float initialTouchX = -1;
        private float initialTouchY = -1;

        /**
         * Activating saves the window's current position and dims and enlarges the view.
         * Deactivating resets the touch origin to -1 and restores the normal look.
         */
        void setActive(boolean active) {
            this.active = active;
            if (active) {
                initialX = layoutParams.x;
                initialY = layoutParams.y;
                callAlertView.animate().setDuration(100).alpha(0.7f).scaleY(1.1f).scaleX(1.1f);
            } else {
                initialTouchX = -1;
                initialTouchY = -1;
                callAlertView.animate().setDuration(100).alpha(1f).scaleY(1f).scaleX(1f);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When inactive, returning false leaves the touch to the view's click and long-click
            // handling.
            if (!active) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    setActive(false);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The first move records the touch origin, and later moves offset the saved
                    // position. For example, with initialX 50 and the finger going from rawX 100
                    // to 160, x becomes 50 + 60 = 110.
                    if (initialTouchX == -1) {
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                    }
                    else {
                        float dx = Math.round(event.getRawX() - initialTouchX);
                        float dy = Math.round(event.getRawY() - initialTouchY);

                        layoutParams.x = initialX + (int)dx;
                        layoutParams.y = initialY + (int)dy;
                        windowManager.updateViewLayout(callAlertView, layoutParams);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
