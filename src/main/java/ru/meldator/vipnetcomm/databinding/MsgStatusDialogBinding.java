package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the msg_status_dialog.xml layout.
 */
public final class MsgStatusDialogBinding implements ViewBinding {
    /**
     * The root view of the msg_status_dialog.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * The delivery list view with ID delivery_list.
     */
    @NonNull
    public final RecyclerView deliveryList;

    /**
     * The includable empty placeholder view with ID empty_placeholder.
     */
    @NonNull
    public final EmptySearchPlaceholderBinding emptyPlaceholder;

    private MsgStatusDialogBinding(
            @NonNull FrameLayout rootView,
            @NonNull RecyclerView deliveryList,
            @NonNull EmptySearchPlaceholderBinding emptyPlaceholder
    ) {
        this.rootView = rootView;
        this.deliveryList = deliveryList;
        this.emptyPlaceholder = emptyPlaceholder;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link MsgStatusDialogBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static MsgStatusDialogBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link MsgStatusDialogBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static MsgStatusDialogBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // false keeps the parent's layout params without attaching, so bind receives the
        // FrameLayout root. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.msg_status_dialog, parent, false);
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
    public static MsgStatusDialogBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // delivery_list is checked before empty_placeholder; id always holds the ID being looked
        // up, so the first missing one is reported.
        missingId: {
            id = R.id.delivery_list;
            RecyclerView deliveryList = rootView.findViewById(id);
            if (deliveryList == null) {
                break missingId;
            }

            id = R.id.empty_placeholder;
            // Looked up as a plain View because it is handed to another binding rather than stored
            // directly.
            View emptyPlaceholder = rootView.findViewById(id);
            if (emptyPlaceholder == null) {
                break missingId;
            }
            // Any exception thrown by this nested bind passes through unchanged, without this
            // method's "Missing required view" message. The included views are reached through
            // emptyPlaceholder, not as fields here.
            EmptySearchPlaceholderBinding binding_emptyPlaceholder = EmptySearchPlaceholderBinding.bind(emptyPlaceholder);

            // The root must be a FrameLayout, otherwise this cast throws ClassCastException.
            return new MsgStatusDialogBinding((FrameLayout) rootView, deliveryList, binding_emptyPlaceholder);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
