package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the progress_bar.xml layout.
 */
public final class ProgressBarBinding implements ViewBinding {
    /**
     * The root view of the progress_bar.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Only the root is kept; nothing inside the layout is looked up.
     */
    private ProgressBarBinding(
            @NonNull FrameLayout rootView
    ) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link ProgressBarBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static ProgressBarBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link ProgressBarBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static ProgressBarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // false keeps the parent's layout params but leaves attaching to addView, so bind gets the
        // FrameLayout root. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.progress_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the given view by using viewBinding.
     *
     * @param rootView The root view.
     * @return The bound view.
     */
    @NonNull
    public static ProgressBarBinding bind(
            @NonNull View rootView
    ) {
        // A null rootView throws a NullPointerException whose message is "rootView".
        Objects.requireNonNull(rootView, "rootView");

        // Any FrameLayout is accepted as is; a view of another type throws ClassCastException.
        return new ProgressBarBinding((FrameLayout) rootView);
    }
}
