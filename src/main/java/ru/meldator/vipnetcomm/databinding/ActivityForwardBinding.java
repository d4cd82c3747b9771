/*
 * Binds the activity_forward layout, a ConstraintLayout root containing a floating action button,
 * a chat RecyclerView, an EditMessageField comment box, a CoordinatorLayout, a FrameLayout
 * progress view, a toolbar and two included layouts wrapped in their own bindings. bind finds
 * eight children by id in field order. The two included roots are found as plain Views and passed
 * to EmptySearchPlaceholderBinding.bind and ChatMembersBottomSheetCardBinding.bind. A missing
 * child aborts with a NullPointerException naming its id, and only a full set yields an instance.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField;

public final class ActivityForwardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton actionButton;

    @NonNull
    public final RecyclerView chatList;

    /**
     * A view class from the chats package; the lookup by R.id.comment casts to it, so the layout
     * must use that class for this id.
     */
    @NonNull
    public final EditMessageField comment;

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final EmptySearchPlaceholderBinding emptyPlaceholder;

    @NonNull
    public final FrameLayout progress;

    /**
     * Wraps the view under selected_bottom_sheet; this class has no fields of its own for the
     * bottom sheet's children, so they are reached through this binding.
     */
    @NonNull
    public final ChatMembersBottomSheetCardBinding selectedBottomSheet;

    @NonNull
    public final Toolbar toolbar;

    private ActivityForwardBinding(@NonNull ConstraintLayout rootView,
            @NonNull FloatingActionButton actionButton, @NonNull RecyclerView chatList,
            @NonNull EditMessageField comment, @NonNull CoordinatorLayout coordinator,
            @NonNull EmptySearchPlaceholderBinding emptyPlaceholder, @NonNull FrameLayout progress,
            @NonNull ChatMembersBottomSheetCardBinding selectedBottomSheet,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.chatList = chatList;
        this.comment = comment;
        this.coordinator = coordinator;
        this.emptyPlaceholder = emptyPlaceholder;
        this.progress = progress;
        this.selectedBottomSheet = selectedBottomSheet;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityForwardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityForwardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build layout params for it, while false leaves
        // attaching to the addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_forward, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityForwardBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        // Order matters for reporting: id is assigned right before each lookup, so when the block
        // is left early, id names the first missing view in the sequence actionButton, chat_list,
        // comment, coordinator, empty_placeholder, progress, selected_bottom_sheet, toolbar.
        missingId: {
            id = R.id.actionButton;
            FloatingActionButton actionButton = rootView.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.chat_list;
            RecyclerView chatList = rootView.findViewById(id);
            if (chatList == null) {
                break missingId;
            }

            id = R.id.comment;
            EditMessageField comment = rootView.findViewById(id);
            if (comment == null) {
                break missingId;
            }

            id = R.id.coordinator;
            CoordinatorLayout coordinator = rootView.findViewById(id);
            if (coordinator == null) {
                break missingId;
            }

            id = R.id.empty_placeholder;
            View emptyPlaceholder = rootView.findViewById(id);
            if (emptyPlaceholder == null) {
                break missingId;
            }
            // Bound now, before progress, selected_bottom_sheet and toolbar are checked, so this
            // runs even when a later view turns out to be missing.
            EmptySearchPlaceholderBinding binding_emptyPlaceholder = EmptySearchPlaceholderBinding.bind(emptyPlaceholder);

            // The progress and toolbar ids come from com.vipnet.connect.R; the other six come from
            // this package's R.
            id = com.vipnet.connect.R.id.progress;
            FrameLayout progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.selected_bottom_sheet;
            View selectedBottomSheet = rootView.findViewById(id);
            if (selectedBottomSheet == null) {
                break missingId;
            }
            ChatMembersBottomSheetCardBinding binding_selectedBottomSheet = ChatMembersBottomSheetCardBinding.bind(selectedBottomSheet);

            id = com.vipnet.connect.R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeed; the root cast throws ClassCastException
            // if the root is not a ConstraintLayout.
            return new ActivityForwardBinding((ConstraintLayout) rootView, actionButton, chatList,
                    comment, coordinator, binding_emptyPlaceholder, progress,
                    binding_selectedBottomSheet, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
