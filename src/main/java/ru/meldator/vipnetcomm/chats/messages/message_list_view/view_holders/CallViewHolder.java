/*
 * Binds one call list item to a bubble row. It shows the call duration as a suffix, the call time
 * as hours and minutes, click handlers for selection, and vertical padding that tightens between
 * rows of the same sender group. The constructor fills views and resources with ButterKnife.bind
 * before any bind call.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LICall;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;

class CallViewHolder<T extends LICall> extends ListItemViewHolder<T> {

    @BindView(R.id.call_icon)
    protected ImageView iconView;

    @BindView(R.id.call_text)
    protected TextView callTextView;

    @BindView(R.id.call_duration)
    protected TextView callDurationView;

    @BindView(R.id.call_time)
    protected TextView timeView;

    @BindView(R.id.bubble)
    protected View bubble;

    /**
     * Unit words placed after the numbers in the duration suffix.
     */
    @BindString(R.string.call_in_chat_duration_minutes)
    String minutes;
    @BindString(R.string.call_in_chat_duration_seconds)
    String seconds;

    /**
     * Full padding goes on the outer edges of a sender group, and the grouped value goes between
     * its rows.
     */
    @BindDimen(R.dimen.msg_vertical_padding)
    int verticalPadding;
    @BindDimen(R.dimen.msg_vertical_padding_grouped)
    int verticalPaddingGrouped;


    CallViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        declareScalableTexts(callTextView, callDurationView, timeView);
    }

    @Override
    public void bind(T item, int position, CitationClickListener citationClickListener) {
        CallMessageInfo info = item.event;

        long duration = info.getDuration();
        // Duration is hidden when the call result is unknown or the duration is zero or negative;
        // setting VISIBLE in the other branch restores it on a recycled row.
        if (info.getCallResult() == CallMessageInfo.CallResult.UNKNOWN || duration <= 0) {
            callDurationView.setVisibility(View.GONE);
        } else {
            callDurationView.setVisibility(View.VISIBLE);
            callDurationView.setText(getDurationSuffix(duration));
        }

        long time = info.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        timeView.setText(dateFormat.format(new Date(time)));

        setSelectionClickListeners(info);

        // The top is full only for a group header and the bottom only for a footer; a row that is
        // both header and footer gets full padding on both sides.
        itemView.setPadding(itemView.getPaddingLeft(), item.isGroupHeader() ? verticalPadding : verticalPaddingGrouped,
                itemView.getPaddingRight(), item.isGroupFooter() ? verticalPadding : verticalPaddingGrouped);
    }

    private void setSelectionClickListeners(CallMessageInfo info) {
        boolean hasCallCount = info.getCallResult() != CallMessageInfo.CallResult.UNKNOWN;
        // Passing null clears listeners left by an earlier binding of this reused row when the
        // result is unknown.
        itemView.setOnClickListener(hasCallCount ? getSelectionOnClickListener(info) : null);
        itemView.setOnLongClickListener(hasCallCount ? getSelectionOnLongClickListener(info) : null);
    }

    /**
     * The duration arrives in milliseconds and is truncated to whole seconds: 125000 gives ", 2
     * <minutes> 5 <seconds>", 45000 gives ", 45 <seconds>", and 999 gives ", 0 <seconds>". The
     * unit fields are read through this because locals shadow them.
     */
    private String getDurationSuffix(long duration) {
        duration /= 1000; // ms to s
        long seconds = duration % 60;
        long minutes = duration / 60;

        return minutes > 0
                ? String.format(Locale.getDefault(), ", %d %s %d %s", minutes, this.minutes, seconds, this.seconds)
                : String.format(Locale.getDefault(), ", %d %s", seconds, this.seconds);
    }
}
