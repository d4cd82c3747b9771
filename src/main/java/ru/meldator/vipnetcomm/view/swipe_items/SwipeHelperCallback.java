/*
 * Turns horizontal swipes on SwipeableItemVH rows into left and right actions while keeping every
 * row in the list. As ItemTouchHelper redraws a row, onChildDraw arms an action with a buzz once
 * the offset passes the row's swipe size. It disarms the action with a different buzz if the
 * finger drags back under the cancel size, and runs it when the row has settled back at offset 0.
 * convertToAbsoluteDirection stops a swipe from completing, so the row springs back instead of
 * being swiped away. All rows share one armed action and one swipeBack flag.
 */
package ru.meldator.vipnetcomm.view.swipe_items;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Patterns for Vibrator.vibrate(long[], -1) give a start delay, then alternating on and off
     * times in milliseconds: here one 100 ms pulse, and below two 25 ms pulses 50 ms apart.
     */
    private static final long[] ACTION_PATTERN = new long[]{0, 100};
    private static final long[] CANCEL_PATTERN = new long[]{0, 25, 50, 25};

    private boolean swipeBack = false;

    @SuppressWarnings("FieldCanBeLocal")
    private Vibrator vibrator;
    /**
     * Action armed by the current swipe; NONE means nothing fires when the row returns to rest.
     */
    private Action actionToPerform = Action.NONE;

    /**
     * The vibrator is assigned only here, so attach must run before any swipe can cross a
     * threshold.
     */
    public void attach(@NonNull RecyclerView recyclerView) {
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
        vibrator = (Vibrator) recyclerView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlag = 0;
        if (viewHolder instanceof SwipeableItemVH) {
            SwipeableItemVH holder = (SwipeableItemVH) viewHolder;
            // The left action is revealed by swiping right, the right action by swiping left
            if (holder.getLeftSwipeSize() > 0) {
                dragFlag |= ItemTouchHelper.RIGHT;
            }
            if (holder.getRightSwipeSize() > 0) {
                dragFlag |= ItemTouchHelper.LEFT;
            }
        }
        // Holders that are not SwipeableItemVH, or whose two sizes are both 0, get no directions
        // and cannot be swiped.
        return makeMovementFlags(0, dragFlag);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c,
                            @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY,
                            int actionState,
                            boolean isCurrentlyActive) {

        if (!(viewHolder instanceof SwipeableItemVH)) return;
        // Remembered for convertToAbsoluteDirection: any nonzero offset means the row is still
        // away from rest.
        swipeBack = dX != 0;
        SwipeableItemVH impl = (SwipeableItemVH) viewHolder;
        impl.computeSwipe(dX);

        if (actionToPerform == Action.NONE) {
            // Leftward swipes have negative dX and arm RIGHT; e.g. with right size 120, dX -130
            // gives 130 > 120, so RIGHT is armed and the action pattern plays once.
            if (-dX > impl.getRightSwipeSize()) {
                vibrateOnAction();
                actionToPerform = Action.RIGHT;
            } else if (dX > impl.getLeftSwipeSize()) {
                vibrateOnAction();
                actionToPerform = Action.LEFT;
            }
        } else {
            // Disarms only while the finger is down; e.g. with cancel size 40, dragging back to dX
            // 30 resets to NONE, so a release after that runs nothing.
            if (isCurrentlyActive && Math.abs(dX) < impl.getCancelSwipeSize()) {
                vibrateOnCancel();
                actionToPerform = Action.NONE;
            } else if (dX == 0) {
                recyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
                switch (actionToPerform) {
                    case LEFT: {
                        impl.onLeftAction();
                        break;
                    }
                    case RIGHT: {
                        impl.onRightAction();
                        break;
                    }
                }
                actionToPerform = Action.NONE;
            }
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Reporting no direction while the row is offset keeps ItemTouchHelper from finishing a
        // swipe, so onSwiped has nothing to remove.
        return (swipeBack) ? 0 : super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    private void vibrateOnAction() {
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(ACTION_PATTERN, -1);
        }
    }

    private void vibrateOnCancel() {
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(CANCEL_PATTERN, -1);
        }
    }

    enum Action {
        NONE, LEFT, RIGHT
    }
}
