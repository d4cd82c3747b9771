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
 * A view binding for the select_file_mode.xml layout.
 */
public final class SelectFileModeBinding implements ViewBinding {
    /**
     * The root view of the select_file_mode.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final TextView rootView;

    /**
     * The layout is one TextView; nothing else is stored.
     */
    private SelectFileModeBinding(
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
     * Inflates a new instance of {@link SelectFileModeBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static SelectFileModeBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link SelectFileModeBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static SelectFileModeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attaching is left to addView so bind gets the TextView itself and not the parent.
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.select_file_mode, parent, false);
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
    public static SelectFileModeBinding bind(
            @NonNull View rootView
    ) {
        // Gives a NullPointerException with the message "rootView" rather than one from the cast.
        Objects.requireNonNull(rootView, "rootView");

        // Any TextView passes; other types throw ClassCastException.
        return new SelectFileModeBinding((TextView) rootView);
    }
}
