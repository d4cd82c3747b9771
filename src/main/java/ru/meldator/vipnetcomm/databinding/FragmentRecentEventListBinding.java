/*
 * Binds the fragment_recent_event_list layout. Inside a FrameLayout root it finds the create-chat
 * button, the empty-list placeholder, the item RecyclerView and a loading ProgressBar. inflate
 * builds the tree and defers to bind, which checks the four views in a fixed order and stops at
 * the first missing one with a NullPointerException carrying its resource name. All ids here come
 * from the same R class as the layout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.tabs.ContactListPlaceholder;
import ru.meldator.vipnetcomm.tabs.chats.fab.CreateChatFab;

public final class FragmentRecentEventListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CreateChatFab createChatFab;

    @NonNull
    public final ContactListPlaceholder emptyRecentListLayout;

    @NonNull
    public final RecyclerView itemsList;

    @NonNull
    public final ProgressBar loadBar;

    /**
     * Private, so only bind creates instances, after all four views are found; each argument is
     * stored under the field of the same name.
     */
    private FragmentRecentEventListBinding(@NonNull FrameLayout rootView,
            @NonNull CreateChatFab createChatFab,
            @NonNull ContactListPlaceholder emptyRecentListLayout,
            @NonNull RecyclerView itemsList, @NonNull ProgressBar loadBar) {
        this.rootView = rootView;
        this.createChatFab = createChatFab;
        this.emptyRecentListLayout = emptyRecentListLayout;
        this.itemsList = itemsList;
        this.loadBar = loadBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRecentEventListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecentEventListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout root reaches bind; the parent supplies only layout
        // parameters, and attachToParent true with a null parent makes addView throw.
        View root = inflater.inflate(R.layout.fragment_recent_event_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecentEventListBinding bind(@NonNull View rootView) {
        // Records the lookup under way, so a break from any check leaves it naming the view that
        // was not found. For example, if createChatFab exists but empty_recent_list_layout does
        // not, the message carries that id, and items_list and load_bar are never searched.
        int id;
        missingId: {
            id = R.id.createChatFab;
            // findViewById returns its result through a generic cast, so if the layout puts
            // another view type under this id, the assignment to CreateChatFab throws
            // ClassCastException; the same holds for ContactListPlaceholder below.
            CreateChatFab createChatFab = rootView.findViewById(id);
            if (createChatFab == null) {
                break missingId;
            }

            id = R.id.empty_recent_list_layout;
            ContactListPlaceholder emptyRecentListLayout = rootView.findViewById(id);
            if (emptyRecentListLayout == null) {
                break missingId;
            }

            id = R.id.items_list;
            RecyclerView itemsList = rootView.findViewById(id);
            if (itemsList == null) {
                break missingId;
            }

            id = R.id.load_bar;
            ProgressBar loadBar = rootView.findViewById(id);
            if (loadBar == null) {
                break missingId;
            }

            // Casting to FrameLayout requires that root type, otherwise ClassCastException is
            // thrown.
            return new FragmentRecentEventListBinding((FrameLayout) rootView, createChatFab,
                    emptyRecentListLayout, itemsList, loadBar);
        }
        // getResourceName yields the package:type/name form of the failing id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
