/*
 * Binds the activity_global_search layout: a FrameLayout root with an inner FrameLayout container,
 * a search EditText and a toolbar, all three found by ids from com.vipnet.connect.R. The private
 * root field backs getRoot and the public rootView field holds the same FrameLayout. bind checks
 * container, searchText and toolbar in that order and throws on the first missing one.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityGlobalSearchBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final EditText searchText;

    @NonNull
    public final Toolbar toolbar;

    private ActivityGlobalSearchBinding(@NonNull FrameLayout root,
            @NonNull FrameLayout container, @NonNull FrameLayout rootView,
            @NonNull EditText searchText, @NonNull Toolbar toolbar) {
        this.root = root;
        this.container = container;
        this.rootView = rootView;
        this.searchText = searchText;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityGlobalSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: the caller must add getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGlobalSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; the view joins it through addView only when
        // attachToParent is true, which then requires parent to be non-null.
        View root = inflater.inflate(R.layout.activity_global_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGlobalSearchBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        missingId: {
            id = com.vipnet.connect.R.id.container;
            FrameLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            // Taken from the root without a lookup, so id still holds the container id at this
            // point, and a failing cast throws ClassCastException rather than reaching the error
            // message.
            FrameLayout rootView_ = (FrameLayout) rootView;

            id = com.vipnet.connect.R.id.searchText;
            EditText searchText = rootView.findViewById(id);
            if (searchText == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityGlobalSearchBinding((FrameLayout) rootView, container, rootView_,
                    searchText, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
