/*
 * Swipeable row contract: offset updates, thresholds compared against the swipe offset, and action
 * callbacks.
 */
package ru.meldator.vipnetcomm.view.swipe_items;

public interface SwipeableItemVH {
    void computeSwipe(float dx);

    void onLeftAction();

    void onRightAction();

    int getLeftSwipeSize();

    int getRightSwipeSize();

    int getCancelSwipeSize();
}
