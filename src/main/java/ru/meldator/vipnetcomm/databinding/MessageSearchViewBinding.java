package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.SearchField;

/**
 * A view binding for the message_search_view.xml layout.
 */
public final class MessageSearchViewBinding implements ViewBinding {
    /**
     * The root view of the message_search_view.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The clear search view with ID search_clear.
     */
    @NonNull
    public final View searchClear;

    /**
     * The search counter view with ID search_counter.
     */
    @NonNull
    public final TextView searchCounter;

    /**
     * The search field view with ID search_field.
     */
    @NonNull
    public final SearchField searchField;

    private MessageSearchViewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull View searchClear,
            @NonNull TextView searchCounter,
            @NonNull SearchField searchField
    ) {
        this.rootView = rootView;
        this.searchClear = searchClear;
        this.searchCounter = searchCounter;
        this.searchField = searchField;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link MessageSearchViewBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static MessageSearchViewBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link MessageSearchViewBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static MessageSearchViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attaching is left to addView so bind gets the layout's ConstraintLayout root and not the
        // parent; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.message_search_view, parent, false);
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
    public static MessageSearchViewBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Lookups go in order search_clear, search_counter, search_field; id keeps the current ID,
        // so only the first one missing is named in the exception.
        missingId: {
            // These three IDs come from com.vipnet.connect.R, not this package's R. The views in
            // the layout must be found under those exact IDs or binding fails.
            id = com.vipnet.connect.R.id.search_clear;
            View searchClear = rootView.findViewById(id);
            if (searchClear == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.search_counter;
            TextView searchCounter = rootView.findViewById(id);
            if (searchCounter == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.search_field;
            // The view with this ID must be a SearchField; findViewById casts to the assigned
            // type, so another type throws ClassCastException.
            SearchField searchField = rootView.findViewById(id);
            if (searchField == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout or the cast throws.
            return new MessageSearchViewBinding((ConstraintLayout) rootView, searchClear, searchCounter,
                    searchField);
        }
        // getResourceName includes the package, which tells apart the com.vipnet.connect IDs from
        // this package's ones; an unknown ID makes it throw.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
