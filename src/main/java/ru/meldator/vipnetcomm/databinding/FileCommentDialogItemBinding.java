/*
 * Holds typed references to the icon and name views of one file row in the file comment dialog
 * layout. inflate inflates that row layout and passes its root to bind; bind finds both children
 * by id and wraps them with the ConstraintLayout root, or throws NullPointerException naming
 * whichever of the two is missing first.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FileCommentDialogItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView fileIcon;

    @NonNull
    public final TextView fileName;

    private FileCommentDialogItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView fileIcon, @NonNull TextView fileName) {
        this.rootView = rootView;
        this.fileIcon = fileIcon;
        this.fileName = fileName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileCommentDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileCommentDialogItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so parent only provides layout params; attachToParent true
        // with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.file_comment_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileCommentDialogItemBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Only two children are checked, file_icon before file_name, so a row lacking both reports
        // file_icon.
        missingId: {
            id = R.id.file_icon;
            ImageView fileIcon = rootView.findViewById(R.id.file_icon);
            if (fileIcon == null) {
                break missingId;
            }

            id = R.id.file_name;
            TextView fileName = rootView.findViewById(R.id.file_name);
            if (fileName == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; any other root type fails this cast with
            // ClassCastException.
            return new FileCommentDialogItemBinding((ConstraintLayout) rootView, fileIcon,
                    fileName);
        }
        // getResourceName expands the failed int id into its full resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
