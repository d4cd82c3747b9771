/*
 * Bottom sheet behavior whose touch handlers catch a NullPointerException thrown by the material
 * implementation and answer false instead of crashing. The coordinator then treats the event as
 * neither intercepted nor consumed.
 */
package ru.meldator.vipnetcomm.baseActivity.errors;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Поведение BottomSheet, которое не падает на NullPointerException при обработке касаний
 */
class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {
    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(parent, child, event);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Returning false leaves the touch to the child views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        try {
            return super.onTouchEvent(parent, child, event);
        } catch (NullPointerException e) {
            // Unlike the intercept path, the exception is dropped without a stack trace.
            return false;
        }
    }
}
