/*
 * Holds typed references to the arrow, icon and name views of a directory row in the file chooser
 * layout. Both inflate overloads end in bind, which finds each child by id and wraps them with the
 * ConstraintLayout root. The first absent child ends binding with a NullPointerException naming
 * its id.
 */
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

public final class FileChooserItemDirectoryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View arrow;

    @NonNull
    public final View icon;

    @NonNull
    public final TextView name;

    private FileChooserItemDirectoryBinding(@NonNull ConstraintLayout rootView,
            @NonNull View arrow, @NonNull View icon, @NonNull TextView name) {
        this.rootView = rootView;
        this.arrow = arrow;
        this.icon = icon;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileChooserItemDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileChooserItemDirectoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the parent only supplies layout params; a true
        // attachToParent with a null parent fails at addView with NullPointerException.
        View root = inflater.inflate(R.layout.file_chooser_item_directory, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileChooserItemDirectoryBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // The block label lets any failed lookup jump straight to the error path with id still set
        // to the id it was searching for.
        missingId: {
            id = R.id.arrow;
            View arrow = rootView.findViewById(R.id.arrow);
            if (arrow == null) {
                break missingId;
            }

            // This id comes from the butterknife R class, so the lookup only matches a view whose
            // id equals that constant.
            id = butterknife.R.id.icon;
            View icon = rootView.findViewById(butterknife.R.id.icon);
            if (icon == null) {
                break missingId;
            }

            // The name id is taken from the com.vipnet.connect R class rather than this package's
            // R.
            id = com.vipnet.connect.R.id.name;
            TextView name = rootView.findViewById(com.vipnet.connect.R.id.name);
            if (name == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; any other root type throws
            // ClassCastException once all three children are found.
            return new FileChooserItemDirectoryBinding((ConstraintLayout) rootView, arrow, icon,
                    name);
        }
        // getResourceName turns the int id into its full resource name for the message, e.g. the
        // name of R.id.arrow when the arrow view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
