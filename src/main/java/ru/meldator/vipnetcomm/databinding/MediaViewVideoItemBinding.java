package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the media_view_video_item.xml layout.
 */
public final class MediaViewVideoItemBinding implements ViewBinding {
    /**
     * The root view of the media_view_video_item.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * The play button view with ID playButton.
     */
    @NonNull
    public final View playButton;

    /**
     * The preview view with ID preview.
     */
    @NonNull
    public final ImageView preview;

    /**
     * Private; bind creates it only after both playButton and preview have been found.
     */
    private MediaViewVideoItemBinding(
            @NonNull FrameLayout rootView,
            @NonNull View playButton,
            @NonNull ImageView preview
    ) {
        this.rootView = rootView;
        this.playButton = playButton;
        this.preview = preview;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link MediaViewVideoItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static MediaViewVideoItemBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link MediaViewVideoItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static MediaViewVideoItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // false keeps the parent's layout params without attaching, so bind gets the FrameLayout
        // root, not the parent. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.media_view_video_item, parent, false);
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
    public static MediaViewVideoItemBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Lookups run in a fixed order, playButton then preview; id holds the current ID, so only
        // the first missing view is reported.
        missingId: {
            id = R.id.playButton;
            View playButton = rootView.findViewById(id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.preview;
            ImageView preview = rootView.findViewById(id);
            if (preview == null) {
                break missingId;
            }

            // The root has to be a FrameLayout or this cast throws ClassCastException.
            return new MediaViewVideoItemBinding((FrameLayout) rootView, playButton, preview);
        }
        // The resource name makes the error message readable; an ID unknown to the resources makes
        // this call throw.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
