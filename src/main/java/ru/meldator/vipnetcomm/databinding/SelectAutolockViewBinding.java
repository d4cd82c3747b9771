package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the select_autolock_view.xml layout.
 */
public final class SelectAutolockViewBinding implements ViewBinding {
    /**
     * The root view of the select_autolock_view.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Only the LinearLayout root is kept; its contents are not bound here.
     */
    private SelectAutolockViewBinding(
            @NonNull LinearLayout rootView
    ) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link SelectAutolockViewBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static SelectAutolockViewBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link SelectAutolockViewBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static SelectAutolockViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attaching by addView rather than by the inflater makes bind see the LinearLayout root,
        // not the parent. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.select_autolock_view, parent, false);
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
    public static SelectAutolockViewBinding bind(
            @NonNull View rootView
    ) {
        // A null argument fails here with the message "rootView" instead of in the cast.
        Objects.requireNonNull(rootView, "rootView");

        // Any LinearLayout passes, whatever its children; another view type throws
        // ClassCastException.
        return new SelectAutolockViewBinding((LinearLayout) rootView);
    }
}
