/*
 * Binds the activity_delivery_list layout, whose FrameLayout root holds a FrameLayout container
 * and a toolbar, both looked up by ids from com.vipnet.connect.R. bind checks container first,
 * then toolbar, and either returns an instance with both set or throws naming the first missing
 * one.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityDeliveryListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final Toolbar toolbar;

    private ActivityDeliveryListBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout container, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.container = container;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDeliveryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDeliveryListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated against parent but not attached by the inflater, so attaching
        // happens at most once, in the addView below.
        View root = inflater.inflate(R.layout.activity_delivery_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDeliveryListBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        missingId: {
            id = com.vipnet.connect.R.id.container;
            FrameLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Both lookups passed; the root is cast to FrameLayout, which throws
            // ClassCastException for any other root type.
            return new ActivityDeliveryListBinding((FrameLayout) rootView, container, toolbar);
        }
        // Only reached by a break, so id is the container id if the container was missing,
        // otherwise the toolbar id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
