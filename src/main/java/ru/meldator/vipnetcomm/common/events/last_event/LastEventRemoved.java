/*
 * Describes a deleted message as a tinted delete icon followed by a fixed label in italics.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public class LastEventRemoved extends LastEvent {

    public LastEventRemoved(long eventId, long time, DeliveryState deliveryState) {
        super(eventId, time, deliveryState);
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        SpannableString span = new SpannableString("  " + c.getString(R.string.message_deleted));
        // mutate keeps the tint from reaching other drawables that share the ic_delete resource
        // state.
        Drawable icon = c.getDrawable(R.drawable.ic_delete).mutate();
        icon.setBounds(0, 0, iconSize, iconSize);
        icon.setTint(c.getResources().getColor(R.color.c_text_2));
        span.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Italic starts at index 1, after the icon span over index 0, so it covers the remaining
        // space and the label but not the icon.
        span.setSpan(new StyleSpan(Typeface.ITALIC), 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
