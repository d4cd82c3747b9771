/*
 * Binds the activity_file_chooser layout: a ConstraintLayout root holding a RecyclerView list, a
 * path TextView, a FrameLayout used as a button and a toolbar. inflate creates the tree and calls
 * bind, which resolves the four children in the order fileListView, pathLabel,
 * start_backup_button, toolbar, and throws on the first one it cannot find. The fileListView and
 * toolbar ids come from com.vipnet.connect.R, the other two from this package's R.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityFileChooserBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView fileListView;

    @NonNull
    public final TextView pathLabel;

    /**
     * Typed as FrameLayout, so the view with id start_backup_button must be of that class; any
     * other view type with that id makes the assignment in bind throw ClassCastException.
     */
    @NonNull
    public final FrameLayout startBackupButton;

    @NonNull
    public final Toolbar toolbar;

    private ActivityFileChooserBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView fileListView, @NonNull TextView pathLabel,
            @NonNull FrameLayout startBackupButton, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.fileListView = fileListView;
        this.pathLabel = pathLabel;
        this.startBackupButton = startBackupButton;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFileChooserBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the returned root has no parent and gets
        // no layout params from one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFileChooserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_file_chooser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFileChooserBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        // With e.g. pathLabel absent, fileListView passes, id is set to R.id.pathLabel and the
        // break skips the rest, so the error names pathLabel even if later views are also missing.
        missingId: {
            id = com.vipnet.connect.R.id.fileListView;
            RecyclerView fileListView = rootView.findViewById(id);
            if (fileListView == null) {
                break missingId;
            }

            id = R.id.pathLabel;
            TextView pathLabel = rootView.findViewById(id);
            if (pathLabel == null) {
                break missingId;
            }

            id = R.id.start_backup_button;
            FrameLayout startBackupButton = rootView.findViewById(id);
            if (startBackupButton == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityFileChooserBinding((ConstraintLayout) rootView, fileListView,
                    pathLabel, startBackupButton, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
