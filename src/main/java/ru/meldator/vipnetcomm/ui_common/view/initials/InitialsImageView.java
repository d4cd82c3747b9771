/*
 * An image view that paints a name's initials on top of its normal image content. setName only
 * stores the name and does not invalidate, so a change shows on the next redraw.
 */
package ru.meldator.vipnetcomm.ui_common.view.initials;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class InitialsImageView extends AppCompatImageView {

    private String currentName;

    public InitialsImageView(Context context) {
        this(context, null);
    }

    public InitialsImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InitialsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first, so the initials land above it.
        super.onDraw(canvas);
        canvas.save();
        InitialsDrawer.draw(canvas, currentName);
        canvas.restore();
    }

    public void setName(String name) {
        currentName = name;
    }
}
