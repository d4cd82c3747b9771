/*
 * Draws a voice message's level bytes as a row of vertical bars and lets the user drag across them
 * to pick a playback position. setWave fixes the bar count and measured width, while setProgress
 * and the highlight flag decide which bars take the played colour on each redraw. While a listener
 * is set and the view is enabled, touches set a temporary userProgress that recolours the bars
 * under the finger; on release the picked fraction goes to the listener and the temporary value is
 * cleared.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The wave of a voice message: one bar per preview byte (0..127, see WavePreviewWriter), the part
 * before the progress in the progress colour. A drag shows the position the user picks in the user
 * colour; on release it is handed to the submit listener. While highlighted (playing) the played
 * part is drawn at full strength, otherwise at half.
 */
public class WavePreview extends View {

    /**
     * Receives the picked position as a fraction of the bar area, 0 to 1.
     */
    public interface UserSubmitProgressListener {
        void onSubmit(float progress);
    }

    private static final int MAX_LEVEL = 127;

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never empty, so the per-bar slot in onDraw never divides by zero.
     */
    private byte[] wave = new byte[]{0};
    private float progress;
    /**
     * -1 while no drag is in progress; otherwise the dragged fraction, which outranks progress in
     * onDraw.
     */
    private float userProgress = -1f;
    private boolean highlighting;
    private int waveColor = Color.GRAY;
    private int progressColor = Color.BLACK;
    private int userProgressColor = Color.DKGRAY;
    private UserSubmitProgressListener userSubmitProgressListener;

    public WavePreview(Context context) {
        super(context);
    }

    public WavePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WavePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWave(byte[] wave) {
        // A copy is kept, so later changes to the caller's array are not drawn; null or empty
        // becomes one flat bar. The bar count sets the measured width, hence requestLayout.
        this.wave = wave == null || wave.length == 0 ? new byte[]{0} : wave.clone();
        requestLayout();
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Clamped to 0..1.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setUserProgressColor(int color) {
        userProgressColor = color;
        invalidate();
    }

    public void setUserSubmitProgressListener(UserSubmitProgressListener listener) {
        userSubmitProgressListener = listener;
    }

    public void startHighlighting() {
        highlighting = true;
        invalidate();
    }

    public void stopHighlighting() {
        highlighting = false;
        invalidate();
    }

    private float barStep() {
        return 3 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each bar wants 3 dp, with at least 32 slots: at density 2, 100 bytes ask for 600 px and
        // 10 bytes still ask for 192 px, plus padding; resolveSize lets the parent's spec override
        // this.
        int width = (int) Math.ceil(Math.max(wave.length, 32) * barStep()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (24 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;
        // Bars are spread over the whole width, each taking two thirds of its slot.
        float slot = width / wave.length;
        // For a 300 px width and 100 bytes the slot is 3 px and each bar 2 px wide, never under 1
        // px.
        float barWidth = Math.max(1f, slot * 2 / 3);
        float centerY = getPaddingTop() + height / 2;
        // A zero level still gets a 2 dp bar, capped at the available height.
        float minBar = Math.min(height, 2 * density);
        int played = highlighting ? progressColor : halfAlpha(progressColor);
        for (int i = 0; i < wave.length; i++) {
            // Bars are coloured by their centre: with 4 bars at 0.125, 0.375, 0.625 and 0.875, a
            // progress of 0.5 colours the first two.
            float position = (i + 0.5f) / wave.length;
            // Negative bytes clamp to 0 and so draw at the minimum height.
            int level = Math.max(0, Math.min(MAX_LEVEL, wave[i]));
            float barHeight = Math.max(minBar, height * level / MAX_LEVEL);
            if (userProgress >= 0 && position <= userProgress) {
                paint.setColor(userProgressColor);
            } else if (position <= progress) {
                paint.setColor(played);
            } else {
                paint.setColor(waveColor);
            }
            float x = left + i * slot;
            canvas.drawRect(x, centerY - barHeight / 2, x + barWidth, centerY + barHeight / 2, paint);
        }
    }

    private static int halfAlpha(int color) {
        // Halves only the alpha: 255 becomes 127, the colour channels stay.
        return Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
    }

    private float progressAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return 0f;
        // x is measured from the left padding and clamped, so a finger past either end picks 0 or
        // 1.
        return Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or when disabled, touches get the default View handling and no
        // position is picked.
        if (userSubmitProgressListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The list must not scroll or swipe while the position is picked.
                getParent().requestDisallowInterceptTouchEvent(true);
                userProgress = progressAt(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                userProgress = progressAt(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float submitted = progressAt(event.getX());
                // Cleared before the listener runs, so the bars go back to showing progress.
                userProgress = -1f;
                invalidate();
                userSubmitProgressListener.onSubmit(submitted);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pick without calling the listener.
                userProgress = -1f;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
