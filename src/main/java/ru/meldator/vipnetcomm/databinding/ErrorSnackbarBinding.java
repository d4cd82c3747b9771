/*
 * Holds typed references to the views of the error snackbar layout. Callers get an instance from
 * an inflate method, which inflates the layout and passes its root to bind, or by calling bind on
 * a root inflated elsewhere. bind looks up every required child by id and throws
 * NullPointerException naming the first absent one; otherwise it builds an immutable holder. The
 * root view also serves as the errorSnackbar field, so the root must itself be a LinearLayout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ErrorSnackbarBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind passes the same object for errorSnackbar, so the two references
     * are always identical.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView errorButton;

    @NonNull
    public final TextView errorDetails;

    /**
     * Not found by id: bind casts the root itself into this field.
     */
    @NonNull
    public final LinearLayout errorSnackbar;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final LinearLayout primaryErrorLayout;

    private ErrorSnackbarBinding(@NonNull LinearLayout rootView, @NonNull TextView errorButton,
            @NonNull TextView errorDetails, @NonNull LinearLayout errorSnackbar,
            @NonNull TextView errorText, @NonNull LinearLayout primaryErrorLayout) {
        this.rootView = rootView;
        this.errorButton = errorButton;
        this.errorDetails = errorDetails;
        this.errorSnackbar = errorSnackbar;
        this.errorText = errorText;
        this.primaryErrorLayout = primaryErrorLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ErrorSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root is neither attached to a container nor given layout
        // params from one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ErrorSnackbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The flag passed to the inflater is always false, so parent only supplies layout params
        // and attaching happens through the explicit addView below; attachToParent true with a
        // null parent throws NullPointerException there.
        View root = inflater.inflate(R.layout.error_snackbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorSnackbarBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.error_button;
            TextView errorButton = rootView.findViewById(R.id.error_button);
            if (errorButton == null) {
                break missingId;
            }

            id = R.id.error_details;
            TextView errorDetails = rootView.findViewById(R.id.error_details);
            if (errorDetails == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other root type fails here with
            // ClassCastException, but only after the first two lookups have succeeded.
            LinearLayout errorSnackbar = (LinearLayout) rootView;

            id = R.id.error_text;
            TextView errorText = rootView.findViewById(R.id.error_text);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.primary_error_layout;
            LinearLayout primaryErrorLayout = rootView.findViewById(R.id.primary_error_layout);
            if (primaryErrorLayout == null) {
                break missingId;
            }

            return new ErrorSnackbarBinding((LinearLayout) rootView, errorButton, errorDetails,
                    errorSnackbar, errorText, primaryErrorLayout);
        }
        // id still holds the lookup that broke out; for example, a missing error_text leaves id at
        // R.id.error_text, and the message ends with that resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
