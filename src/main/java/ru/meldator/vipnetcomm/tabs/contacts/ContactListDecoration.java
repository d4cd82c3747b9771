/*
 * Draws section headers for the contact list from a single header view that is never attached.
 * That view is re-measured, relabelled and drawn onto the canvas wherever a header belongs.
 * getItemOffsets reserves a header's height above the first row and above each row that starts a
 * new group. onDraw paints headers into those gaps, and onDrawOver pins the top group's header,
 * pushing it up as the next group arrives. A group is either all favourites, labelled with the
 * upper-cased favourites string, or the non-favourites that share one first letter.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.meldator.vipnetcomm.R;

class ContactListDecoration extends RecyclerView.ItemDecoration {

    private View headerView;
    /**
     * Becomes true after the first measure, so the header height is known before any offset is
     * computed.
     */
    private boolean headerCalculated;
    private TextView headerText;
    private String favoritesLabel;

    ContactListDecoration(Context context) {
        // Inflated with no parent, so it is only measured and drawn by hand.
        headerView = LayoutInflater.from(context).inflate(R.layout.tab_contacts_header, null);
        headerText = headerView.findViewById(R.id.letter);
        favoritesLabel = context.getResources().getString(R.string.header_favorites).toUpperCase();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!headerCalculated) {
            calculateHeader(parent);
            headerCalculated = true;
        }

        // Children come in layout order; a header is drawn above the first child and above any
        // child separated from the previous one by a gap, which getItemOffsets leaves only at
        // group starts.
        for (int i = 0; i < parent.getLayoutManager().getChildCount(); i++) {
            View child = parent.getLayoutManager().getChildAt(i);
            ContactItem view = getItemByView(parent, child);
            if (view == null) {
                // Stops the whole pass, not only this child, when a child has no adapter position.
                return;
            }

            if (i == 0 || parent.getLayoutManager().getChildAt(i - 1).getBottom() != child.getTop()) {
                // Draws only when the full header fits above the child, e.g. a 48 px header over a
                // child at top 120 is drawn at 72; a child closer to the top gets no header here.
                if (child.getTop() > headerView.getHeight()) {
                    c.save();
                    c.translate(0, child.getTop() - headerView.getHeight());
                    headerText.setText(view.favorite ? favoritesLabel : view.letter);
                    // Re-measures after the text changes so the new label is laid out before it is
                    // drawn.
                    calculateHeader(parent);
                    headerView.draw(c);
                    c.restore();
                }
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager().getChildCount() < 1) {
            return;
        }
        View firstChild = parent.getLayoutManager().getChildAt(0);
        ContactItem view = getItemByView(parent, firstChild);
        if (view == null) {
            return;
        }
        int top = 0;

        if (parent.getLayoutManager().getChildCount() > 1) {
            View secondChild = parent.getLayoutManager().getChildAt(1);

            ContactItem secondView = getItemByView(parent, secondChild);
            if (secondView == null) {
                return;
            }
            // favoriteChanged and letterChanged are true when the two rows match;
            // headerNeedChanging is true when the second row starts a new group, by the same rule
            // as getItemOffsets.
            boolean favoriteChanged = secondView.favorite == view.favorite;
            boolean letterChanged = secondView.letter.equals(view.letter);
            boolean headerNeedChanging = !favoriteChanged || !(letterChanged || view.favorite);

            if (headerNeedChanging && firstChild.getBottom() > 0 && firstChild.getBottom() < headerView.getHeight()) {
                // Push-up example: with a 48 px header and the first row's bottom at 32, the
                // second row's top is 80, so top = 80 - 96 = -16. The pinned header then ends at
                // 32, where onDraw draws the next header.
                top = secondChild.getTop() - (headerView.getHeight() * 2);
            }
        }

        c.save();
        c.translate(0, top);
        headerText.setText(view.favorite ? favoritesLabel : view.letter);
        calculateHeader(parent);
        headerView.draw(c);
        c.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!headerCalculated) {
            calculateHeader(parent);
            headerCalculated = true;
        }

        // The cast requires every child holder to be a ContactItemVH.
        int adapterPosition = ((ContactItemVH) parent.getChildViewHolder(view)).getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        if (adapterPosition == 0) {
            // The first row always gets a header above it.
            outRect.set(0, headerView.getHeight(), 0, 0);
            return;
        }

        // With fewer than two items, no row has a previous one to compare with.
        if (parent.getAdapter().getItemCount() < 2) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        ContactListAdapter adapter = (ContactListAdapter) parent.getAdapter();
        ContactItem newGroup = adapter.getContactOnPosition(adapterPosition);
        ContactItem oldGroup = adapter.getContactOnPosition(adapterPosition - 1);
        boolean favoriteChanged = newGroup.favorite == oldGroup.favorite;
        boolean letterChanged = newGroup.letter.equals(oldGroup.letter);
        // Example: previous "Anna" and this "Boris", both non-favourites, have different letters,
        // so a header is reserved; two adjacent favourites never split, whatever their letters.
        boolean shouldContainHeader = !favoriteChanged || !(letterChanged || oldGroup.favorite);

        int extraSpace = 0;
        if (shouldContainHeader) {
            extraSpace = headerView.getHeight();
        }

        outRect.set(0, extraSpace, 0, 0);
    }

    private void calculateHeader(ViewGroup parent) {
        // The header is exactly as wide as the list and at most as tall as it.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        this.headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    private ContactItem getItemByView(RecyclerView parent, View view) {
        // Callers treat null as a reason to stop drawing.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            System.out.println("dirty position");
            return null;
        }

        return ((ContactListAdapter) parent.getAdapter()).getContactOnPosition(position);
    }
}
