package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the media_media_list_item.xml layout.
 */
public final class MediaMediaListItemBinding implements ViewBinding {
    /**
     * The root view of the media_media_list_item.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The checkbox view with ID checkbox.
     */
    @NonNull
    public final ImageView checkbox;

    /**
     * The play icon view with ID playIcon.
     */
    @NonNull
    public final View playIcon;

    /**
     * The preview view with ID preview.
     */
    @NonNull
    public final ImageView preview;

    /**
     * Private, so instances come only from bind, after every required child view has been found.
     */
    private MediaMediaListItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView checkbox,
            @NonNull View playIcon,
            @NonNull ImageView preview
    ) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.playIcon = playIcon;
        this.preview = preview;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link MediaMediaListItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static MediaMediaListItemBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link MediaMediaListItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static MediaMediaListItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false with the parent lets the inflater build layout params from the parent
        // while leaving attaching to addView below, so bind always receives the layout's own root,
        // not the parent. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.media_media_list_item, parent, false);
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
    public static MediaMediaListItemBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Each lookup stores its ID in id before the null check, so after a break id names the
        // first missing view and later ones are never checked. findViewById searches rootView
        // itself and all its descendants.
        missingId: {
            id = R.id.checkbox;
            ImageView checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.playIcon;
            View playIcon = rootView.findViewById(id);
            if (playIcon == null) {
                break missingId;
            }

            id = R.id.preview;
            ImageView preview = rootView.findViewById(id);
            if (preview == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout, otherwise this cast throws ClassCastException.
            return new MediaMediaListItemBinding((ConstraintLayout) rootView, checkbox, playIcon, preview);
        }
        // Gives a name of the form "package:id/checkbox"; an ID the resources do not know makes
        // getResourceName throw instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
