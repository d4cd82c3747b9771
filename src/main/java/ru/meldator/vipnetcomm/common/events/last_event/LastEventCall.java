/*
 * Shared rendering for call events: subclasses supply a label and an icon resource, and
 * getDescription puts the icon, sized to iconSize, in front of the label. getDurationText turns
 * the millisecond duration into minutes and seconds for the labels that include it.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.Locale;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public abstract class LastEventCall extends LastEvent {
    public final long duration;

    LastEventCall(long eventId, long time, DeliveryState deliveryState, long duration) {
        super(eventId, time, deliveryState);
        this.duration = duration;
    }

    abstract String getTypedText(Context c);

    abstract int getTypedIconRes();

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        // The icon span covers only the first of the two leading spaces, and the second keeps a
        // gap between the icon and the text.
        SpannableString span = new SpannableString("  " + getTypedText(c));
        Drawable icon = c.getDrawable(getTypedIconRes());
        icon.setBounds(0, 0, iconSize, iconSize);
        span.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public String getDurationText(Context c) {
        // duration is in milliseconds. For example, 125000 gives 2 minutes and 5 seconds in the
        // two-part form, while 45000 gives 0 minutes and so only the seconds form.
        long seconds = (duration / 1000) % 60;
        long minutes = ((duration / 1000) / 60);
        String secondsString = c.getString(R.string.call_in_chat_duration_seconds);
        if (minutes > 0) {
            String minutesString = c.getString(R.string.call_in_chat_duration_minutes);
            return String.format(Locale.getDefault(), "%d %s %d %s", minutes, minutesString, seconds, secondsString);
        } else {
            return String.format(Locale.getDefault(), "%d %s", seconds, secondsString);
        }
    }
}
