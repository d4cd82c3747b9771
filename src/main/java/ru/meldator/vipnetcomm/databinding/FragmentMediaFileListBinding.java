/*
 * Wraps the fragment_media_file_list layout, a FrameLayout root holding a RecyclerView and an
 * included placeholder. inflate builds the tree and passes it to bind, which finds both children
 * and wraps the placeholder in its own EmptySearchPlaceholderBinding. It then returns one
 * instance, or throws a NullPointerException naming the first missing id.
 */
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

public final class FragmentMediaFileListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView fileListView;

    /**
     * Holds a binding for the included placeholder rather than the raw view, so its inner views
     * are reached through this object.
     */
    @NonNull
    public final EmptySearchPlaceholderBinding notFoundPlaceholder;

    private FragmentMediaFileListBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView fileListView,
            @NonNull EmptySearchPlaceholderBinding notFoundPlaceholder) {
        this.rootView = rootView;
        this.fileListView = fileListView;
        this.notFoundPlaceholder = notFoundPlaceholder;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMediaFileListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMediaFileListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is always the layout root that bind expects;
        // the parent only supplies layout parameters. attachToParent true with a null parent makes
        // addView throw.
        View root = inflater.inflate(R.layout.fragment_media_file_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMediaFileListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = com.vipnet.connect.R.id.fileListView;
            RecyclerView fileListView = rootView.findViewById(id);
            if (fileListView == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.notFoundPlaceholder;
            // Looked up as a plain View because it is the root of an included layout, then handed
            // to EmptySearchPlaceholderBinding.bind; only a null result here produces this class's
            // missing-id message.
            View notFoundPlaceholder = rootView.findViewById(id);
            if (notFoundPlaceholder == null) {
                break missingId;
            }
            EmptySearchPlaceholderBinding binding_notFoundPlaceholder = EmptySearchPlaceholderBinding.bind(notFoundPlaceholder);

            // The cast requires the layout root to be a FrameLayout; any other root type throws
            // ClassCastException instead of the missing-view error.
            return new FragmentMediaFileListBinding((FrameLayout) rootView, fileListView,
                    binding_notFoundPlaceholder);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
