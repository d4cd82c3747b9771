/*
 * Draws day-separator headers into a chat RecyclerView. getItemOffsets reserves one header height
 * above the first item and above each item whose day differs from the previous item. onDraw paints
 * the header into each gap that has room, and onDrawOver paints a floating copy for the topmost
 * visible item, faded by stickyAlpha. A single inflated header view is shared by all three paths:
 * its text is set and it is re-measured before each paint, and its color and background are
 * switched between the inline and sticky styles. Labels run from today/yesterday to weekday, day
 * and month, or a short numeric date.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItem;
import ru.meldator.vipnetcomm.tabs.DateUtils;

public class StickyDateDecoration extends RecyclerView.ItemDecoration {

    /**
     * Inflated with no parent, so it is never attached to the list; its size comes only from
     * calculateView, and the same instance is drawn for every header.
     */
    private View headerView;
    /**
     * Makes sure the header is measured before getItemOffsets first reads its height; it is set
     * once, and later paints re-measure through calculateView directly.
     */
    private boolean viewCalculated;
    private TextView headerText;

    /**
     * Formats by distance from now: full weekday name within the same week, day plus month name
     * within the same year, otherwise two-digit day.month.year.
     */
    private SimpleDateFormat sameWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    private SimpleDateFormat sameYearFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
    private SimpleDateFormat defaultFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
    private String today;
    private String yesterday;

    /**
     * 0 turns the floating header off; onDrawOver scales it by 255 into a layer alpha, so values
     * are meant to lie between 0 and 1.
     */
    private float stickyAlpha = 0f;

    private Drawable stickyBackground;

    private int textColorNormal;
    private int textColorSticky;

    StickyDateDecoration(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.chat_list_date_item, null);
        headerText = headerView.findViewById(R.id.date_view);
        today = context.getString(R.string.calendar_today);
        yesterday = context.getString(R.string.calendar_yesterday);

        stickyBackground = context.getDrawable(R.drawable.chat_list_date_sticky_bg);
        textColorNormal = context.getResources().getColor(R.color.c_text_1);
        textColorSticky = context.getResources().getColor(R.color.c_text_1);
    }

    /**
     * Only stores the value; it is read on the next onDrawOver, so it shows once the list redraws.
     */
    public void setStickyAlpha(float alpha) {
        this.stickyAlpha = alpha;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        calculateViewIfRequired(parent);

        // onDrawOver leaves the sticky color and background on the shared view, so the inline
        // style is restored before painting the separators.
        headerView.setAlpha(1f);
        headerText.setTextColor(textColorNormal);
        headerText.setBackground(null);

        for (int i = 0; i < parent.getLayoutManager().getChildCount(); i++) {
            final View child = parent.getLayoutManager().getChildAt(i);
            ListItem item = getItemByView(parent, child);
            // A child without an adapter position is skipped; later children still get headers.
            if (item == null) continue;

            // A gap between the previous child's bottom and this child's top is the space reserved
            // by getItemOffsets. The header is drawn only when the child is at least one header
            // height down, so a header that would cross the list's top edge is skipped here.
            if ((i == 0 || parent.getLayoutManager().getChildAt(i - 1).getBottom() != child.getTop())
                    && child.getY() >= headerView.getHeight()) {
                c.save();
                // Shifts the canvas so that the header's bottom meets the child's top and fills
                // the reserved gap.
                c.translate(0, child.getY() - headerView.getHeight());
                headerText.setText(getDayString(item.time));
                // Re-measures after the text changes, so that layout reflects the new label.
                calculateView(parent);
                // Follows the child's alpha, so that the separator fades together with item
                // animations.
                headerText.setAlpha(child.getAlpha());
                headerView.draw(c);
                c.restore();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (stickyAlpha == 0) return;
        if (parent.getLayoutManager().getChildCount() >= 1) {
            // At the very top, the first item's inline header from onDraw is fully visible, so no
            // floating copy is drawn.
            if (!parent.canScrollVertically(-1)) {
                return;
            }

            // This style stays on the shared view until the next onDraw resets it.
            headerText.setTextColor(textColorSticky);
            headerText.setBackground(stickyBackground);

            final View firstChild = parent.getLayoutManager().getChildAt(0);
            ListItem firstItem = getItemByView(parent, firstChild);
            if (firstItem == null) return;

            float translationY = 0;

            if (parent.getLayoutManager().getChildCount() > 1) {
                final View secondChild = parent.getLayoutManager().getChildAt(1);
                ListItem secondItem = getItemByView(parent, secondChild);
                if (secondItem == null) return;

                // When the next item starts a new day and the first item is nearly scrolled out,
                // the floating header is pushed up. With a 40px header and a first child whose
                // bottom is at 30, the second child's top is 70, so translationY = 70 - 80 = -10.
                if (!DateUtils.isSameDay(secondItem.time, firstItem.time)) {
                    if (firstChild.getBottom() > 0 && firstChild.getBottom() < headerView.getHeight()) {
                        translationY = secondChild.getTop() - (headerView.getHeight() * 2);
                    }
                }
            }

            c.save();
            c.translate(0, translationY);

            // Both the translate and this layer are saved, which is why restore is called twice.
            // An alpha of 0.5 gives a layer alpha of (int) 127.5 = 127 for the whole header.
            c.saveLayerAlpha(
                    0,
                    0,
                    c.getWidth(),
                    c.getHeight(),
                    (int) (255 * stickyAlpha));

            headerText.setText(getDayString(firstItem.time));
            calculateView(parent);
            headerView.draw(c);
            c.restore();
            c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        calculateViewIfRequired(parent);

        // Uses the adapter position, so the decision follows adapter data rather than the child's
        // index on screen.
        final int position = parent.getChildViewHolder(view).getAdapterPosition();

        // Position 0 always gets a header.
        if (0 == position) {
            outRect.set(0, headerView.getHeight(), 0, 0);
            return;
        } else if (position == RecyclerView.NO_POSITION || parent.getAdapter().getItemCount() < 2) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        ListItem currentItem = ((ChatAdapter) parent.getAdapter()).getItem(position);
        ListItem previousItem = ((ChatAdapter) parent.getAdapter()).getItem(position - 1);

        // Reserves space only on a day change. Two messages on the same day give 0, and a message
        // after yesterday's message gives one header height.
        boolean setHeader = !DateUtils.isSameDay(currentItem.time, previousItem.time);
        outRect.set(0, setHeader ? headerView.getHeight() : 0, 0, 0);
    }

    private void calculateViewIfRequired(ViewGroup parent) {
        if (!viewCalculated) {
            calculateView(parent);
            viewCalculated = true;
        }
    }

    private void calculateView(ViewGroup parent) {
        // The width is fixed to the list's width, and the height may be at most the list's height,
        // so the header's height comes from its content.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    /**
     * Returns null for children that have no adapter position; every caller skips or stops on
     * null.
     */
    private ListItem getItemByView(RecyclerView parent, View child) {
        final int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            System.out.println("dirty position");
            return null;
        }

        return ((ChatAdapter)parent.getAdapter()).getItem(position);
    }

    /**
     * Checks are ordered from nearest to farthest, so for example a date from today returns the
     * today string even though it is also in the same week and year.
     */
    private String getDayString(long time) {
        String dayString;
        if (DateUtils.isToday(time)) {
            dayString = today;
        } else if (DateUtils.isYesterday(time)) {
            dayString = yesterday;
        } else if (DateUtils.isSameWeek(time)) {
            dayString = sameWeekFormat.format(new Date(time));
            // %S uppercases only the first character, so a lowercase weekday name comes out with a
            // capital initial.
            if (Locale.getDefault().getCountry().equals("RU")) {
                dayString = String.format("%S%s", dayString.substring(0, 1), dayString.substring(1));
            }
        } else if (DateUtils.isSameYear(time)) {
            dayString = sameYearFormat.format(new Date(time));
        } else {
            dayString = defaultFormat.format(new Date(time));
        }
        return dayString;
    }
}
