package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.andremion.counterfab.CounterFab;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;

/**
 * A view binding for the message_list_view.xml layout.
 */
public final class MessageListViewBinding implements ViewBinding {
    /**
     * The root view of the message_list_view.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final View rootView;

    /**
     * The list view with ID list.
     */
    @NonNull
    public final RecyclerView list;

    /**
     * The scroll to bottom button view with ID scrollToBottomButton.
     */
    @NonNull
    public final CounterFab scrollToBottomButton;

    /**
     * The scroll to mention button view with ID scrollToMentionButton.
     */
    @NonNull
    public final CounterFab scrollToMentionButton;

    /**
     * rootView is typed View because it is the parent handed to inflate, not a view the layout
     * itself creates.
     */
    private MessageListViewBinding(
            @NonNull View rootView,
            @NonNull RecyclerView list,
            @NonNull CounterFab scrollToBottomButton,
            @NonNull CounterFab scrollToMentionButton
    ) {
        this.rootView = rootView;
        this.list = list;
        this.scrollToBottomButton = scrollToBottomButton;
        this.scrollToMentionButton = scrollToMentionButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link MessageListViewBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group.
     * @return The bound view.
     */
    @NonNull
    public static MessageListViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        // parent is required: the layout is inflated straight into it and then searched, so there
        // is no variant without a parent.
        Objects.requireNonNull(parent, "parent");

        // The two-argument inflate attaches into a non-null parent, so the layout's views become
        // parent's children; the returned view is not needed.
        inflater.inflate(R.layout.message_list_view, parent);
        // getRoot() of the result is parent, which may also hold unrelated children. Lookups cover
        // its whole subtree and take the first view with each ID.
        return MessageListViewBinding.bind(parent);
    }

    /**
     * Binds the given view by using viewBinding.
     *
     * @param rootView The root view.
     * @return The bound view.
     */
    @NonNull
    public static MessageListViewBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Fixed order: list, scrollToBottomButton, scrollToMentionButton. The first one not found
        // ends the block, and its ID is reported.
        missingId: {
            id = R.id.list;
            RecyclerView list = rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            id = R.id.scrollToBottomButton;
            CounterFab scrollToBottomButton = rootView.findViewById(id);
            if (scrollToBottomButton == null) {
                break missingId;
            }

            id = R.id.scrollToMentionButton;
            CounterFab scrollToMentionButton = rootView.findViewById(id);
            if (scrollToMentionButton == null) {
                break missingId;
            }

            // No cast here, so any View that contains the three children is accepted as the root.
            return new MessageListViewBinding(rootView, list, scrollToBottomButton, scrollToMentionButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
