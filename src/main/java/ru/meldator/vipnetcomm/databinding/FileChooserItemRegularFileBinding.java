/*
 * Holds typed references to the date, icon, name and size views of a regular-file row in the file
 * chooser layout. The inflate overloads inflate the row layout and hand the root to bind; bind can
 * also be called directly on an existing root. bind looks up each child by id in a fixed order,
 * throwing NullPointerException for the first one missing, and wraps the results with the
 * ConstraintLayout root.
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

public final class FileChooserItemRegularFileBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView date;

    @NonNull
    public final View icon;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView size;

    private FileChooserItemRegularFileBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView date, @NonNull View icon, @NonNull TextView name,
            @NonNull TextView size) {
        this.rootView = rootView;
        this.date = date;
        this.icon = icon;
        this.name = name;
        this.size = size;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileChooserItemRegularFileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileChooserItemRegularFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so the optional addView below controls
        // attachment; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.file_chooser_item_regular_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileChooserItemRegularFileBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // id is reassigned before every lookup, so after a break it names exactly the view that
        // was not found.
        missingId: {
            id = R.id.date;
            TextView date = rootView.findViewById(R.id.date);
            if (date == null) {
                break missingId;
            }

            // Shares its icon id constant with the butterknife R class and its name id with the
            // com.vipnet.connect R class; views in the layout must carry those ids.
            id = butterknife.R.id.icon;
            View icon = rootView.findViewById(butterknife.R.id.icon);
            if (icon == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.name;
            TextView name = rootView.findViewById(com.vipnet.connect.R.id.name);
            if (name == null) {
                break missingId;
            }

            // size is looked up last, so a row missing both name and size reports only name.
            id = R.id.size;
            TextView size = rootView.findViewById(R.id.size);
            if (size == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout or this cast throws ClassCastException after all
            // lookups pass.
            return new FileChooserItemRegularFileBinding((ConstraintLayout) rootView, date, icon,
                    name, size);
        }
        // Builds the message from the failed id's full resource name, e.g. the name of R.id.date
        // if the date view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
