/*
 * Holds typed references to the views of the activity_contacts_to_chat layout: a root FrameLayout,
 * an inner container, a search field with its clear control, a toolbar and a nested placeholder
 * binding. inflate builds the view tree and hands it to bind, which looks each child up by id and
 * either returns a fully filled instance or throws, so every public field is set once and is not
 * null afterwards. Some ids come from com.vipnet.connect.R and the rest from this package's R.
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

public final class ActivityContactsToChatBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final EmptySearchPlaceholderBinding emptyPlaceholder;

    @NonNull
    public final View searchClear;

    @NonNull
    public final EditText searchField;

    @NonNull
    public final Toolbar toolbar;

    private ActivityContactsToChatBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout container, @NonNull EmptySearchPlaceholderBinding emptyPlaceholder,
            @NonNull View searchClear, @NonNull EditText searchField, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.container = container;
        this.emptyPlaceholder = emptyPlaceholder;
        this.searchClear = searchClear;
        this.searchField = searchField;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityContactsToChatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityContactsToChatBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params for that
        // parent while leaving the attach to the next step; when attachToParent is true, parent
        // must be non-null or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_contacts_to_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityContactsToChatBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        // Each lookup sets id before searching, so a break leaves id on the first view missing in
        // this order; e.g. with searchClear absent, container and empty_placeholder pass, id
        // becomes com.vipnet.connect.R.id.searchClear, and the message names that id.
        missingId: {
            id = com.vipnet.connect.R.id.container;
            FrameLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.empty_placeholder;
            View emptyPlaceholder = rootView.findViewById(id);
            if (emptyPlaceholder == null) {
                break missingId;
            }
            // The placeholder is bound here, before the later lookups, so this call runs even if
            // searchClear, searchField or toolbar turn out to be missing.
            EmptySearchPlaceholderBinding binding_emptyPlaceholder = EmptySearchPlaceholderBinding.bind(emptyPlaceholder);

            id = com.vipnet.connect.R.id.searchClear;
            View searchClear = rootView.findViewById(id);
            if (searchClear == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.searchField;
            EditText searchField = rootView.findViewById(id);
            if (searchField == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityContactsToChatBinding((FrameLayout) rootView, container,
                    binding_emptyPlaceholder, searchClear, searchField, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
