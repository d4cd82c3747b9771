/*
 * Describes a change of chat subject as actor text followed by the new subject in bold. The actor
 * is either the BY_YOU marker, which gets self wording, or a participant whose name comes first.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public class LastEventChatNameChanged extends LastEvent {
    /**
     * Compared by reference in getDescription; this is a separate instance from the BY_YOU in
     * LastEventChatCreated, so each event class must be given its own marker.
     */
    public static final ChangableNameProvider BY_YOU = () -> null;

    private final ChangableNameProvider byName;
    private final String newSubject;

    public LastEventChatNameChanged(long eventId, long time, DeliveryState deliveryState,
                                    ChangableNameProvider byName, String newSubject) {
        super(eventId, time, deliveryState);
        this.byName = byName;
        this.newSubject = newSubject;
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        // Both branches end with a space, which separates the bold subject from the actor text.
        SpannableStringBuilder builder = new SpannableStringBuilder()
                .append(byName == BY_YOU ? c.getString(R.string.you_subject_changed) + " " :
                        byName.getName() + " " + c.getString(R.string.subject_changed) + " ");
        SpannableString span = new SpannableString(newSubject);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(span);
        return builder;
    }

}
