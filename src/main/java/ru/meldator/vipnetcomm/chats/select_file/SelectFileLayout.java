/*
 * Horizontal, centred row that holds one button per SelectFileMode and is shown or hidden with a
 * 100 ms animated transition. ButterKnife.bind in the constructor fills margin, and init then uses
 * it when adding the buttons. Only GONE counts as dismissed.
 */
package ru.meldator.vipnetcomm.chats.select_file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.ViewUtilsKt;

public class SelectFileLayout extends LinearLayout {

    /**
     * Margin in pixels, read from the dimension resource by the generated binding when bind runs.
     */
    @BindDimen(R.dimen.popup_menu_button_margin)
    int margin;

    /**
     * All constructors chain to the three-argument one, so binding, gravity and orientation are
     * set for every creation path.
     */
    public SelectFileLayout(Context context) {
        this(context, null);
    }

    public SelectFileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectFileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds each mode's view in array order, with the same margin on all four sides. Call it once
     * per set of modes, because a view can have only one parent.
     */
    public void init(SelectFileMode[] modes) {
        for (SelectFileMode mode : modes) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            addView(mode.getView(), layoutParams);
        }
    }

    public void show() {
        beginDelayedTransition();
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        beginDelayedTransition();
        setVisibility(GONE);
    }

    /**
     * An INVISIBLE layout does not count as dismissed, so toggle would hide it rather than show
     * it.
     */
    public void toggle() {
        if (isDismissed()) {
            show();
        } else {
            dismiss();
        }
    }

    public boolean isDismissed() {
        return getVisibility() == GONE;
    }

    /**
     * Started before the visibility change so that change is animated.
     */
    private void beginDelayedTransition() {
        ViewUtilsKt.beginDelayedTransition(this, 100L);
    }
}
