/*
 * Stand-in for com.andremion:counterfab's CounterFab (a FloatingActionButton with a count badge), a
 * library that no repository serves. It is the button the layouts inflate, with the members its
 * callers call: the count (getCount/setCount), drawn as a badge at the top end corner while above 0.
 */
package com.andremion.counterfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CounterFab extends FloatingActionButton {
    /** Counts above this show as "99+". */
    private static final int MAX_COUNT = 99;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public CounterFab(Context context) {
        super(context);
        initBadge();
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBadge();
    }

    public CounterFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge();
    }

    private void initBadge() {
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getCount() {
        return count;
    }

    /** A negative count is kept as 0, which hides the badge. */
    public void setCount(int count) {
        int newCount = Math.max(0, count);
        if (newCount != this.count) {
            this.count = newCount;
            invalidate();
        }
    }

    /** The text the badge shows, or null while the count is 0. */
    String getCountText() {
        if (count == 0) return null;
        return count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getCountText();
        if (text == null) return;
        float radius = Math.max(textPaint.getTextSize(), textPaint.measureText(text) / 2 + textPaint.getTextSize() / 3);
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
