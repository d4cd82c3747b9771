package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.image_view.ScalableImageView;

/**
 * A view binding for the media_view_image_item.xml layout.
 */
public final class MediaViewImageItemBinding implements ViewBinding {
    /**
     * The root view of the media_view_image_item.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final ScalableImageView rootView;

    /**
     * The image view.
     */
    @NonNull
    public final ScalableImageView image;

    /**
     * Private, so bind is the only way to build one; both arguments are the same view there.
     */
    private MediaViewImageItemBinding(
            @NonNull ScalableImageView rootView,
            @NonNull ScalableImageView image
    ) {
        this.rootView = rootView;
        this.image = image;
    }

    @NonNull
    @Override
    public ScalableImageView getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link MediaViewImageItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static MediaViewImageItemBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link MediaViewImageItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static MediaViewImageItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating against the parent without attaching keeps the parent's layout params and
        // hands bind the image itself. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.media_view_image_item, parent, false);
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
    public static MediaViewImageItemBinding bind(
            @NonNull View rootView
    ) {
        // A null rootView fails here with a NullPointerException whose message is "rootView",
        // before either cast runs.
        Objects.requireNonNull(rootView, "rootView");

        // The layout's root is itself the image, so image and getRoot() return the same object. No
        // child lookup is done; any view that is not a ScalableImageView throws
        // ClassCastException.
        return new MediaViewImageItemBinding((ScalableImageView) rootView, (ScalableImageView) rootView);
    }
}
