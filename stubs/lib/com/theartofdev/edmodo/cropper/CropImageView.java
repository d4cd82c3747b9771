/*
 * Stand-in for the edmodo Android-Image-Cropper library's CropImageView, which no repository serves: a view that
 * shows a bitmap fitted to its bounds with a crop window over it (moved by dragging, resized by pinching, kept to
 * a fixed aspect ratio when one is set) and cuts the bitmap under the window. Callers use its two option enums.
 */
package com.theartofdev.edmodo.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    private static final float INITIAL_FRACTION = 0.9f;
    private static final float MIN_WINDOW_PX = 48f;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF window = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private CropShape shape = CropShape.RECTANGLE;
    private int aspectX;
    private int aspectY;
    private boolean touching;
    private float lastX;
    private float lastY;

    /**
     * This is the only constructor, so unlike the library's view this one cannot be inflated from
     * a layout, because inflation needs a (Context, AttributeSet) constructor.
     */
    public CropImageView(Context context) {
        super(context);
        dimPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        guidePaint.setColor(0x88FFFFFF);
        guidePaint.setStrokeWidth(1f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleWindow(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setCropShape(CropShape shape) {
        this.shape = shape;
        invalidate();
    }

    /** 0 for either value leaves the window free. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        layoutImage();
    }

    /** The part of the bitmap under the crop window, in the bitmap's own pixels. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageBounds.isEmpty()) return null;
        float scale = bitmap.getWidth() / imageBounds.width();
        Rect r = new Rect(
                Math.round((window.left - imageBounds.left) * scale),
                Math.round((window.top - imageBounds.top) * scale),
                Math.round((window.right - imageBounds.left) * scale),
                Math.round((window.bottom - imageBounds.top) * scale));
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) return null;
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.setRectToRect(new RectF(imageBounds), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageBounds);
        float w = imageBounds.width() * INITIAL_FRACTION;
        float h = imageBounds.height() * INITIAL_FRACTION;
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
        }
        window.set(imageBounds.centerX() - w / 2, imageBounds.centerY() - h / 2,
                imageBounds.centerX() + w / 2, imageBounds.centerY() + h / 2);
        invalidate();
    }

    /**
     * Pinching scales the crop window about its centre, keeps it inside the image and drops any
     * step that would make its shorter side less than 48 px, whereas the library resizes the
     * window by dragging its corners and edges, which this view does not offer.
     */
    private void scaleWindow(float factor) {
        float w = window.width() * factor;
        float h = window.height() * factor;
        // The window stays inside the image and keeps its proportions.
        float fit = Math.min(1f, Math.min(imageBounds.width() / w, imageBounds.height() / h));
        w *= fit;
        h *= fit;
        if (Math.min(w, h) < MIN_WINDOW_PX) return;
        window.set(window.centerX() - w / 2, window.centerY() - h / 2, window.centerX() + w / 2, window.centerY() + h / 2);
        moveWindow(0, 0);
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(imageBounds.left - window.left, Math.min(imageBounds.right - window.right, dx));
        dy = Math.max(imageBounds.top - window.top, Math.min(imageBounds.bottom - window.bottom, dy));
        window.offset(dx, dy);
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveWindow(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        Path outside = new Path();
        outside.addRect(imageBounds, Path.Direction.CW);
        if (shape == CropShape.OVAL) outside.addOval(window, Path.Direction.CCW);
        else outside.addRect(window, Path.Direction.CCW);
        canvas.drawPath(outside, dimPaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidePaint);
                canvas.drawLine(window.left, y, window.right, y, guidePaint);
            }
        }
        if (shape == CropShape.OVAL) canvas.drawOval(window, borderPaint);
        else canvas.drawRect(window, borderPaint);
    }
}
