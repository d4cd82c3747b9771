/*
 * Draws one floating sender avatar for each visible group of chat messages in a RecyclerView and
 * turns taps on those avatars into user-id callbacks. On each onDraw pass, visible children are
 * mapped to adapter items and bucketed by group id, recording each group's header and footer view.
 * Each group's avatar is then positioned, drawn from a single reused inflated layout, and its
 * bounds registered with the touch listener. That listener only sees taps once it is obtained
 * through getAvatarTouchListener and registered on a view, and its bounds are rebuilt on every
 * draw.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.AvatarGroupable;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItem;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

class GroupAvatarDecoration extends RecyclerView.ItemDecoration {

    interface AvatarClickListener {
        void onClick(long userId);
    }

    /**
     * Parent size the avatar layout was last measured for; starting at 0x0 means the first draw
     * with a non-empty parent triggers measurement.
     */
    private Size viewCalculatedParent = new Size(0, 0);
    private View avatarLayout;
    private Avatar avatarView;
    private AvatarTouchListener avatarTouchListener = new AvatarTouchListener();

    GroupAvatarDecoration(Context context, AvatarClickListener listener) {
        avatarTouchListener.listener = listener;
        // Inflated without a parent, so it is never attached and has zero size until calculateView
        // measures and lays it out by hand.
        avatarLayout = LayoutInflater.from(context).inflate(R.layout.decoration_avatar, null);
        avatarView = (Avatar) avatarLayout.findViewById(com.vipnet.connect.R.id.avatar);
    }

    public View.OnTouchListener getAvatarTouchListener() {
        return avatarTouchListener;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Bounds from the previous frame are dropped first so taps only match avatars drawn in
        // this frame.
        avatarTouchListener.clearAvatars();
        calculateViewIfRequired(parent);
        // The first visible child of a group supplies the sender id, name and avatar path for that
        // group.
        HashMap<Integer, GroupHolder> groupHolderMap = new HashMap<>();
        // Only attached children are visited, so a group with no visible rows gets no avatar.
        for (int i = 0; i < parent.getLayoutManager().getChildCount(); i++) {
            View child = parent.getLayoutManager().getChildAt(i);
            ListItem item = getItemByView(parent, child);
            if (item == null) {
                continue;
            }
            if (item instanceof AvatarGroupable) {
                AvatarGroupable groupableItem = (AvatarGroupable) item;
                GroupHolder holder = groupHolderMap.get(groupableItem.getGroupId());
                if (holder == null) {
                    holder = new GroupHolder(
                            groupableItem.getFromId(),
                            groupableItem.getFromName(),
                            groupableItem.getFromAvatarPath()
                    );
                    groupHolderMap.put(groupableItem.getGroupId(), holder);
                }
                if (groupableItem.isGroupHeader()) {
                    holder.setHeader(child);
                }
                if (groupableItem.isGroupFooter()) {
                    holder.setFooter(child);
                }
            }
        }

        // The avatar sticks to the bottom of the group (its footer or the list bottom),
        // but never rises above the group's header.
        for (GroupHolder holder : groupHolderMap.values()) {
            View header = holder.getHeader();
            View footer = holder.getFooter();
            Integer nextY;
            float alpha;
            if (footer != null) {
                // Translation is included so the avatar follows item animations, and the min keeps
                // it on screen; e.g. parent height 1000, footer bottom 1100, avatar height 80
                // gives nextY 920.
                int contentBottom = Math.min(parent.getHeight(), footer.getBottom() + (int) footer.getTranslationY());
                nextY = contentBottom - avatarLayout.getHeight();
                alpha = footer.getAlpha();
            } else {
                // With no visible footer the group runs past the bottom edge, so the avatar is
                // pinned there, fully opaque.
                nextY = parent.getHeight() - avatarLayout.getHeight();
                alpha = 1;
            }
            // E.g. header top 950 and nextY 920: the avatar moves to the header's translated y and
            // takes the header's alpha.
            if (header != null && header.getTop() > nextY) {
                nextY = (int) header.getY();
                alpha = header.getAlpha();
            }
            this.drawAvatar(canvas, holder.fromId, holder.fromName, holder.avatarPath, nextY, alpha);
            // The hit rectangle uses the same offset as the drawing and spans the full layout
            // width from x 0.
            avatarTouchListener.addAvatar(holder.fromId, new Rect(0, nextY, avatarLayout.getWidth(), nextY + avatarLayout.getHeight()));
        }
    }

    /**
     * One Avatar view is rebound with loadForInitials before each draw; save and restore keep one
     * group's translation from shifting the next avatar.
     */
    private void drawAvatar(Canvas canvas, long fromId, String fromName, String fromAvatarPath, int nextY, float alpha) {
        canvas.save();
        canvas.translate(0, nextY);
        avatarView.setAlpha(alpha);
        avatarView.loadForInitials(fromAvatarPath, fromName, fromId);
        avatarLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Measuring runs only when the parent's size changes, such as after a resize.
     */
    private void calculateViewIfRequired(View view) {
        Size newSize = new Size(view.getWidth(), view.getHeight());
        if (!viewCalculatedParent.equals(newSize)) {
            calculateView(view);
            viewCalculatedParent = newSize;
        }
    }

    private void calculateView(View parent) {
        // AT_MOST lets the layout size itself to its content, capped at the parent's size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        avatarLayout.measure(widthSpec, heightSpec);
        avatarLayout.layout(0, 0, avatarLayout.getMeasuredWidth(), avatarLayout.getMeasuredHeight());
    }

    private ListItem getItemByView(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // A child without an adapter position cannot be mapped to an item and is skipped.
        if (position == RecyclerView.NO_POSITION) {
            System.out.println("dirty position");
            return null;
        }
        // Requires the RecyclerView's adapter to be a ChatAdapter; any other adapter fails the
        // cast.
        ChatAdapter adapter = (ChatAdapter) parent.getAdapter();
        return adapter.getItem(position);
    }

    /**
     * Per-group data for one draw pass; header and footer stay null when those rows are not
     * visible.
     */
    private static class GroupHolder {
        final long fromId;
        final String fromName;
        final String avatarPath;
        private View header;
        private View footer;

        GroupHolder(long fromId, String fromName, String avatarPath) {
            this.fromId = fromId;
            this.fromName = fromName;
            this.avatarPath = avatarPath;
        }

        public View getHeader() {
            return header;
        }

        public void setHeader(View header) {
            this.header = header;
        }

        public View getFooter() {
            return footer;
        }

        public void setFooter(View footer) {
            this.footer = footer;
        }
    }

    private static class AvatarTouchListener implements View.OnTouchListener {
        private AvatarClickListener listener;
        /**
         * A list per sender, since the same sender can head several visible groups at once.
         */
        private Map<Long, List<Rect>> idAvatarBoundsMap = new HashMap<>();
        private Long actionDownId;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // On down, the first avatar under the finger is remembered; false is returned so the
            // RecyclerView can still scroll.
            if (action == MotionEvent.ACTION_DOWN) {
                this.actionDownId = null;
                for (Long id : idAvatarBoundsMap.keySet()) {
                    for (Rect rect : idAvatarBoundsMap.get(id)) {
                        if (rect.contains(x, y)) {
                            this.actionDownId = id;
                            return false;
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP && actionDownId != null) {
                for (Rect rect : idAvatarBoundsMap.get(this.actionDownId)) {
                    if (rect.contains(x, y)) {
                        performClick(this.actionDownId);
                        return true;
                    }
                }
            }
            return false;
        }

        void addAvatar(long id, Rect bounds) {
            List<Rect> rects = idAvatarBoundsMap.get(id);
            if (rects == null) {
                rects = new ArrayList<>();
                idAvatarBoundsMap.put(id, rects);
            }
            rects.add(bounds);
        }

        /**
         * Also forgets a pending down, so a redraw during a gesture cancels that tap.
         */
        void clearAvatars() {
            actionDownId = null;
            idAvatarBoundsMap.clear();
        }

        private void performClick(long userId) {
            if (listener != null) {
                listener.onClick(userId);
            }
        }
    }
}
