/*
 * A two-layer background, a solid color under a picture from resources, that can be clipped to a
 * top strip. With a HeightProvider the height is marked -1 and fetched from the provider on the
 * first draw. Without one the height stays 0, and the whole bounds are drawn.
 */
package ru.meldator.vipnetcomm.ui_common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import ru.meldator.vipnetcomm.ui_common.R;

public class ConnectBgDrawable extends LayerDrawable {

    public interface HeightProvider {
        int getHeight();
    }

    private int height = 0;
    private HeightProvider heightProvider;

    public ConnectBgDrawable(Context context, @ColorInt int topColor, HeightProvider heightProvider) {
        this(context, topColor);
        this.heightProvider = heightProvider;
        // Must come after the delegating constructor, which leaves the height at 0.
        this.height = -1;
    }

    public ConnectBgDrawable(Context context, @ColorInt int topColor) {
        super(new Drawable[]{getColorLayer(topColor), getPictureLayer(context)});
    }

    public ConnectBgDrawable(Context context, HeightProvider heightProvider) {
        this(context, getDefaultColor(context), heightProvider);
    }

    public ConnectBgDrawable(Context context) {
        this(context, getDefaultColor(context));
    }

    private static Drawable getColorLayer(@ColorInt int topColor) {
        return new ColorDrawable(topColor);
    }

    private static Drawable getPictureLayer(Context context) {
        return context.getDrawable(R.drawable.connect_bg);
    }

    @ColorInt
    private static int getDefaultColor(Context context) {
        return context.getResources().getColor(R.color.c_connect_bg);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Asked only once: any value the provider returns other than -1 is kept for every later
        // draw, so a height known only after layout must be ready by the first draw.
        if (height == -1) {
            height = heightProvider.getHeight();
        }

        canvas.save();
        // A zero or negative height disables clipping; for example, a height of 200 draws only the
        // top 200 pixels across the full width.
        if (height > 0) {
            canvas.clipRect(0, 0, getBounds().width(), height);
        }
        super.draw(canvas);
        canvas.restore();
    }
}
