/*
 * A single-line TextView that scrolls its text horizontally in a loop when the text is wider than
 * the view. Measuring or setting text schedules a width check 100 ms later, which starts or stops
 * a linear Scroller. computeScroll starts a new pass each time one finishes, as long as isStarted
 * is set.
 */
package ru.meldator.vipnetcomm.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    private final static int SCROLL_SPEED_PX_SECOND = 80;

    private Scroller mScroller;
    private boolean isStarted;

    public ScrollingTextView(Context context) {
        this(context, null);
    }

    public ScrollingTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public ScrollingTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // Single line, no ellipsis and horizontal scrolling keep the full text laid out on one
        // line, so it can move past the edges.
        setSingleLine();
        setEllipsize(null);
        setHorizontallyScrolling(true);

        mScroller = new Scroller(context, new LinearInterpolator());
        setScroller(mScroller);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // mScroller is checked for null because the superclass constructor can trigger
        // computeScroll before the field is assigned.
        if (mScroller != null && isStarted && mScroller.isFinished()) {
            startScroll();
        }
    }

    public void setScrollingText(String text) {
        setText(text);

        // Request a repaint
        invalidate();
        requestLayout();

        startScrollIfNeeded();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Every measure pass stops any running scroll and re-checks the width, so a size change
        // restarts scrolling from the beginning.
        stopScroll();
        startScrollIfNeeded();
    }

    protected void startScrollIfNeeded() {
        // The delay lets layout settle so getWidth reflects the new size before it is compared
        // with the text width.
        postDelayed(() -> {
            int textWidth = calculateTextWidth();

            if (textWidth > getWidth()) {
                startScroll();
            } else {
                stopScroll();
            }
        }, 100);
    }

    private void startScroll() {
        // A running pass is never restarted. Only an idle scroller begins a new one.
        if (!mScroller.isFinished()) {
            return;
        }

        isStarted = true;

        int textWidth = calculateTextWidth();
        int distance = textWidth + getWidth();
        // Integer division comes before multiplying. A 300 px text in a 500 px view gives 800 / 80
        // * 1000 = 10000 ms, and 810 px also gives 10000 because the remainder is dropped.
        int fullTime = distance / SCROLL_SPEED_PX_SECOND * 1000;
        // Starting at scroll x = -width places the text just off the right edge. Moving by width +
        // textWidth ends with it fully past the left edge.
        mScroller.startScroll(-1 * getWidth(), 0, distance, 0, fullTime);
        invalidate();
    }

    private void stopScroll() {
        // isStarted is cleared only when a scroll was actually running.
        if (mScroller.isFinished()) {
            return;
        }

        isStarted = false;
        mScroller.abortAnimation();
        mScroller.forceFinished(true);

        invalidate();
        requestLayout();
    }

    private int calculateTextWidth() {
        Rect bounds = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bounds);
        return bounds.width();
    }

}
