/*
 * Binds the activity_fake layout, whose root is a single ImageView, so bind does no lookups and
 * cannot report a missing child.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityFakeBinding implements ViewBinding {
    @NonNull
    private final ImageView rootView;

    /**
     * Points at the same ImageView as rootView, since the root is the image itself.
     */
    @NonNull
    public final ImageView image;

    private ActivityFakeBinding(@NonNull ImageView rootView, @NonNull ImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFakeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFakeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fake, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFakeBinding bind(@NonNull View rootView) {
        // Unlike the lookup-based bind methods, this one checks its argument directly and throws
        // with the message "rootView" when it is null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Casting throws ClassCastException if the inflated root is not an ImageView.
        ImageView image = (ImageView) rootView;

        return new ActivityFakeBinding((ImageView) rootView, image);
    }
}
