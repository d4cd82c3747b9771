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
 * A view binding for the select_autolock_item.xml layout.
 */
public final class SelectAutolockItemBinding implements ViewBinding {
    /**
     * The root view of the select_autolock_item.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final TextView rootView;

    /**
     * The whole layout is one TextView, so the root is the only view kept.
     */
    private SelectAutolockItemBinding(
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
     * Inflates a new instance of {@link SelectAutolockItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static SelectAutolockItemBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link SelectAutolockItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static SelectAutolockItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating against the parent without attaching keeps its layout params and hands bind
        // the TextView itself. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.select_autolock_item, parent, false);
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
    public static SelectAutolockItemBinding bind(
            @NonNull View rootView
    ) {
        // Rejects null with the message "rootView" before the cast is reached.
        Objects.requireNonNull(rootView, "rootView");

        // Nothing else is checked, so any TextView is accepted; other view types throw
        // ClassCastException.
        return new SelectAutolockItemBinding((TextView) rootView);
    }
}
