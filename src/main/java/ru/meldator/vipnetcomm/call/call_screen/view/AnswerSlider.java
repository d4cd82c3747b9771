/*
 * Incoming-call control where the answer button is dragged to the right end, or the decline button
 * to the left end, to pick an action. ViewDragHelper captures the two buttons, clamps them inside
 * the view and settles them on release. Position changes fade the opposite button and the
 * background. `checkAction()` fires the callback only once a button sits at its end and the
 * pointer is up, which holds on a direct release or after settling.
 */
package ru.meldator.vipnetcomm.call.call_screen.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetcomm.R;

public class AnswerSlider extends FrameLayout {
    private View leftRows;
    private View rightRows;
    private View answerTail;
    private View answer;
    private View declineTail;
    private View decline;
    /**
     * Inflated children other than the two buttons and their tails; they fade out while a button
     * is dragged.
     */
    private List<View> backgroundChilds;
    private ViewDragHelper dragHelper;
    /**
     * Drag state mirrored from the helper; while not idle, touches keep going to the helper even
     * after the finger leaves the buttons.
     */
    private int dragState;
    /**
     * Set when an action fires. Nothing in this class clears it, so later touches are ignored.
     */
    private boolean actionInProgress;
    /**
     * True after an ACTION_UP, so a button that settles into an end position after release still
     * triggers its action.
     */
    private boolean isPointerUp = true;
    /**
     * Action whose end position a button currently occupies, or null.
     */
    private Action readyForAction;

    public AnswerSlider(@NonNull Context context) {
        this(context, null);
    }

    public AnswerSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AnswerSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.answer_slider, this);
        backgroundChilds = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id != R.id.decline
                && id != R.id.decline_tail
                && id != R.id.answer
                && id != R.id.answer_tail) {

                backgroundChilds.add(child);
            }
        }
        leftRows = findViewById(R.id.left_rows);
        rightRows = findViewById(R.id.right_rows);
        answerTail = findViewById(R.id.answer_tail);
        answer = findViewById(R.id.answer);
        declineTail = findViewById(R.id.decline_tail);
        decline = findViewById(R.id.decline);

        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);

        setBackgroundResource(R.drawable.call_screen_actions_bg);
    }

    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    /**
     * Both row backgrounds must be Animatable drawables, or the cast throws ClassCastException;
     * they run only while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((Animatable) leftRows.getBackground()).start();
        ((Animatable) rightRows.getBackground()).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        ((Animatable) leftRows.getBackground()).stop();
        ((Animatable) rightRows.getBackground()).stop();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (actionInProgress) {
            return false;
        }
        // Checking on release covers a button that was already at its end when the finger lifted.
        isPointerUp = event.getActionMasked() == MotionEvent.ACTION_UP;
        if (isPointerUp) {
            checkAction();
        }
        // Touches that start on a button, or any touch during a drag or settle, go to the drag
        // helper; others fall back to FrameLayout.
        if (isButtonTarget(event) || dragState != ViewDragHelper.STATE_IDLE) {
            dragHelper.processTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in `onViewReleased()` one frame at a time until it
        // ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Hit rectangles are in this layout's coordinates, matching the event's local x and y.
     */
    private boolean isButtonTarget(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect answerRect = new Rect();
        answer.getHitRect(answerRect);
        Rect declineRect = new Rect();
        decline.getHitRect(declineRect);
        return answerRect.contains(x, y) || declineRect.contains(x, y);
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == answer || child == decline;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A non-zero range lets the helper treat horizontal motion as a drag of this child.
            return getWidth() - child.getWidth();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            dragState = state;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Both branches keep the button's left edge within 0 and `maxLeft`, so it never leaves
            // the view.
            int maxLeft = getWidth() - child.getWidth();
            if (child == answer) {
                return Math.min(Math.max(left, 0), maxLeft);
            }
            else if (child == decline) {
                return Math.max(Math.min(maxLeft, left), 0);
            }
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (releasedChild == answer) {
                // Snaps to whichever end is nearer the button's centre. With width 1000, button
                // width 200 and left 350, the centre is 450, which is not past 500, so the button
                // returns to 0.
                int finalLeft = answer.getLeft() + answer.getWidth()/2 > getWidth()/2 ? getWidth() - answer.getWidth() : 0;
                dragHelper.settleCapturedViewAt(finalLeft, answer.getTop());
                ViewCompat.postInvalidateOnAnimation(AnswerSlider.this);
            }
            else if (releasedChild == decline) {
                // Unlike answer, a centre exactly at the midpoint sends decline to the right end.
                int finalLeft = decline.getLeft() + decline.getWidth()/2 >= getWidth()/2 ? getWidth() - decline.getWidth() : 0;
                dragHelper.settleCapturedViewAt(finalLeft, decline.getTop());
                ViewCompat.postInvalidateOnAnimation(AnswerSlider.this);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            int maxLeft = getWidth() - changedView.getWidth();
            float alpha = 1;
            if (changedView == answer) {
                // Decline fades as answer moves across. With width 1000 and both buttons 200 wide,
                // `maxLeft` is 800; left 300 gives 1 - 300/600 = 0.5.
                alpha = 1 - Math.min(1, left/(float)(maxLeft - decline.getWidth()));
                decline.setAlpha(alpha);
                declineTail.setAlpha(alpha);
                // The answer tail stretches to follow the button's right edge.
                answerTail.setRight(left + answer.getWidth());

                // Reaching exactly `maxLeft` arms ANSWER; any other position clears it.
                readyForAction = left == maxLeft ? Action.ANSWER : null;
                checkAction();
            }
            else if (changedView == decline){
                // Answer reappears as decline moves right. With the same sizes, left 500 gives
                // (500 - 200)/600 = 0.5, and positions left of 200 give 0.
                alpha = Math.max(0, (left - answer.getWidth())/(float)(maxLeft - answer.getWidth()));
                answer.setAlpha(alpha);
                answerTail.setAlpha(alpha);
                declineTail.setLeft(left);

                readyForAction = left == 0 ? Action.DECLINE : null;
                checkAction();
            }
            for (View child: backgroundChilds) {
                // The 10th power makes the background fade much faster than the other button:
                // alpha 0.5 becomes about 0.001.
                child.setAlpha((float) Math.pow(alpha, 10));
            }
        }
    };

    /**
     * Fires only when a button is at its end position and the finger is up. `actionInProgress` is
     * set even when no callback is registered.
     */
    private void checkAction() {
        if (readyForAction != null && isPointerUp) {
            actionInProgress = true;
            if (actionCallback != null){
                switch (readyForAction) {
                    case ANSWER:
                        actionCallback.onAnswer();
                        break;
                    case DECLINE:
                    default:
                        actionCallback.onDecline();
                        break;

                }
            }
        }
    }

    private ActionCallback actionCallback;
    public interface ActionCallback {
        void onAnswer();
        void onDecline();
    }

    private enum Action {ANSWER, DECLINE}
}
