package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the not_implemented.xml layout.
 */
public final class NotImplementedBinding implements ViewBinding {
    /**
     * The root view of the not_implemented.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final TextView rootView;

    /**
     * Holds only the root, since the layout has no child views with IDs to expose.
     */
    private NotImplementedBinding(
            @NonNull TextView rootView
    ) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link NotImplementedBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static NotImplementedBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link NotImplementedBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static NotImplementedBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attaching is left to addView so bind gets the TextView itself; attachToParent true needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.not_implemented, parent, false);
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
    public static NotImplementedBinding bind(
            @NonNull View rootView
    ) {
        // Fails fast on null with the message "rootView" instead of failing in the cast.
        Objects.requireNonNull(rootView, "rootView");

        // No child lookups: any TextView is accepted, and any other view throws
        // ClassCastException.
        return new NotImplementedBinding((TextView) rootView);
    }
}
