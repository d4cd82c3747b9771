package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the selection_list_item.xml layout.
 */
public final class SelectionListItemBinding implements ViewBinding {
    /**
     * The root view of the selection_list_item.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * The checkbox view with ID checkbox.
     */
    @NonNull
    public final CheckBox checkbox;

    /**
     * The foreground binding view with ID foreground.
     */
    @NonNull
    public final ContactBaseBinding foreground;

    /**
     * The root view, exposed as the item layout.
     */
    @NonNull
    public final FrameLayout itemLayout;

    /**
     * rootView and itemLayout are always the same FrameLayout; bind passes the root for both.
     */
    private SelectionListItemBinding(
            @NonNull FrameLayout rootView,
            @NonNull CheckBox checkbox,
            @NonNull ContactBaseBinding foreground,
            @NonNull FrameLayout itemLayout
    ) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.foreground = foreground;
        this.itemLayout = itemLayout;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link SelectionListItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static SelectionListItemBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link SelectionListItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static SelectionListItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // false keeps the parent's layout params without attaching, so bind receives the
        // FrameLayout root. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.selection_list_item, parent, false);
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
    public static SelectionListItemBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // checkbox is looked up before foreground; id holds the current ID, so a missing checkbox
        // is reported even if foreground is missing too.
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.foreground;
            // Looked up as a plain View because ContactBaseBinding wraps it; any exception from
            // that nested bind passes through without this method's message.
            View foreground = rootView.findViewById(id);
            if (foreground == null) {
                break missingId;
            }
            ContactBaseBinding binding_foreground = ContactBaseBinding.bind(foreground);

            // itemLayout is the root itself, not a child; a root that is not a FrameLayout throws
            // ClassCastException here.
            FrameLayout itemLayout = (FrameLayout) rootView;

            return new SelectionListItemBinding((FrameLayout) rootView, checkbox, binding_foreground, itemLayout);
        }
        // getResourceName gives a readable "package:id/name" for the missing ID and throws for an
        // ID the resources do not know.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
