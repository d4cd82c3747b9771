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
 * A view binding for the select_contact_header.xml layout.
 */
public final class SelectContactHeaderBinding implements ViewBinding {
    /**
     * The root view of the select_contact_header.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final TextView rootView;

    /**
     * The header is a single TextView, so the root is the only view kept.
     */
    private SelectContactHeaderBinding(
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
     * Inflates a new instance of {@link SelectContactHeaderBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static SelectContactHeaderBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link SelectContactHeaderBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static SelectContactHeaderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // false keeps the parent's layout params without attaching, so bind receives the TextView.
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.select_contact_header, parent, false);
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
    public static SelectContactHeaderBinding bind(
            @NonNull View rootView
    ) {
        // A null rootView is rejected with the message "rootView".
        Objects.requireNonNull(rootView, "rootView");

        // No lookups are done; only the type is checked, and a non-TextView throws
        // ClassCastException.
        return new SelectContactHeaderBinding((TextView) rootView);
    }
}
