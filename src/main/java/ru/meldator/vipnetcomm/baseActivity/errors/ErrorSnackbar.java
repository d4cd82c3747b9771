/*
 * Error banner built from the error_snackbar layout and shown as a non-hideable bottom sheet in a
 * CoordinatorLayout. make inflates and fills it, and setAction optionally adds a button. show
 * replaces any earlier banner and attaches this one collapsed to the height of its primary part,
 * and a tap toggles it open to reveal the details. dismiss removes it again.
 */
package ru.meldator.vipnetcomm.baseActivity.errors;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;

public class ErrorSnackbar {

    private CoordinatorLayout coordinatorLayout;
    private LinearLayout bottomSheetViewGroup;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;

    @BindView(R.id.primary_error_layout) View primaryErrorView;
    @BindView(R.id.error_text) TextView textView;
    @BindView(R.id.error_button) TextView button;
    @BindView(R.id.error_details) TextView detailsView;

    public static ErrorSnackbar make(CoordinatorLayout coordinatorLayout, String text, String details) {
        ErrorSnackbar snackbar = new ErrorSnackbar(coordinatorLayout);
        snackbar.textView.setText(text);
        snackbar.detailsView.setText(details);
        // Null or empty details hide the details line, e.g. make(layout, "Error", "") shows only
        // the main text.
        int visibility = TextUtils.isEmpty(details) ? View.GONE : View.VISIBLE;
        snackbar.detailsView.setVisibility(visibility);
        return snackbar;
    }

    private ErrorSnackbar(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;

        // Inflating with a null parent drops the root's layout attributes, which is why show sets
        // its own LayoutParams.
        bottomSheetViewGroup = (LinearLayout) LayoutInflater.from(coordinatorLayout.getContext())
                .inflate(R.layout.error_snackbar, null);
        ButterKnife.bind(this, bottomSheetViewGroup);
    }

    /**
     * Zero until the banner has been laid out.
     */
    public int getPeekHeight() {
        return primaryErrorView.getHeight();
    }

    public void setAction(String text, View.OnClickListener onClickListener) {
        // A null text hides the button; any other value shows it with the given listener.
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(onClickListener);
        }
    }

    public void show() {
        // One banner per coordinator: any view with the error_snackbar id is removed before this
        // one is added.
        View oldSnackbar = coordinatorLayout.findViewById(R.id.error_snackbar);
        if (oldSnackbar != null) {
            coordinatorLayout.removeView(oldSnackbar);
        }
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setBehavior(new BottomSheetBehavior<>());
        bottomSheetViewGroup.setLayoutParams(layoutParams);
        coordinatorLayout.addView(bottomSheetViewGroup);
        // from reads the behavior set on the layout params above, so the cast to the local
        // subclass holds.
        bottomSheetBehavior = (BottomSheetBehavior<LinearLayout>) BottomSheetBehavior.from(bottomSheetViewGroup);
        bottomSheetBehavior.setHideable(false);
        // Posted so it runs after layout, when primaryErrorView has a real height. Collapsing to
        // that height keeps the details below the fold.
        bottomSheetViewGroup.post(() -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setPeekHeight(primaryErrorView.getHeight());
        });
        bottomSheetViewGroup.setOnClickListener(v -> {
            BottomSheetBehavior<LinearLayout> behavior =
                    (BottomSheetBehavior<LinearLayout>) BottomSheetBehavior.from(bottomSheetViewGroup);
            // Dragging and settling states are left alone; only the two resting states flip.
            switch (behavior.getState()) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
            }
        });
    }

    public void dismiss() {
        coordinatorLayout.removeView(bottomSheetViewGroup);
    }
}
