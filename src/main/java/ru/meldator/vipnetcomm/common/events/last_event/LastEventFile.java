/*
 * Describes a file attachment as a tinted attachment icon followed by a fixed label.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public class LastEventFile extends LastEvent {

    public LastEventFile(long eventId, long time, DeliveryState deliveryState) {
        super(eventId, time, deliveryState);
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        SpannableString span = new SpannableString("  " + c.getString(R.string.attachment));
        // mutate gives this drawable its own state, so the tint set below does not carry over to
        // other drawables loaded from the same resource.
        Drawable icon = c.getDrawable(R.drawable.ic_attachment).mutate();
        icon.setBounds(0, 0, iconSize, iconSize);
        icon.setTint(c.getResources().getColor(R.color.c_text_2));
        // The icon covers the first of the two leading spaces, which leaves one space before the
        // label.
        span.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
