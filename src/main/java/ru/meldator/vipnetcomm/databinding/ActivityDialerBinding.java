/*
 * Binds the activity_dialer layout, a ConstraintLayout root with back and phonebook ImageButtons,
 * a SIP number EditText with a hint TextView, and an included keypad wrapped in
 * DialerButtonsBinding. bind finds each child by id in field order and throws a
 * NullPointerException naming the first one absent; inflate inflates the layout and delegates to
 * it. Every id used here comes from this package's R.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityDialerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final DialerButtonsBinding numbers;

    @NonNull
    public final ImageButton phonebookButton;

    /**
     * Holds the same object as rootView, so code can reach the root through a public field as well
     * as through getRoot.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final EditText sipNumber;

    @NonNull
    public final TextView sipNumberHint;

    private ActivityDialerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton backButton, @NonNull DialerButtonsBinding numbers,
            @NonNull ImageButton phonebookButton, @NonNull ConstraintLayout rootLayout,
            @NonNull EditText sipNumber, @NonNull TextView sipNumberHint) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.numbers = numbers;
        this.phonebookButton = phonebookButton;
        this.rootLayout = rootLayout;
        this.sipNumber = sipNumber;
        this.sipNumberHint = sipNumberHint;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDialerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDialerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_dialer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDialerBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        missingId: {
            id = R.id.backButton;
            ImageButton backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.numbers;
            View numbers = rootView.findViewById(id);
            if (numbers == null) {
                break missingId;
            }
            // The keypad binding is created as soon as its view is found, before phonebookButton,
            // sipNumber and sipNumberHint are checked.
            DialerButtonsBinding binding_numbers = DialerButtonsBinding.bind(numbers);

            id = R.id.phonebookButton;
            ImageButton phonebookButton = rootView.findViewById(id);
            if (phonebookButton == null) {
                break missingId;
            }

            // rootLayout is the root itself, so it needs no lookup or null check and leaves id
            // unchanged; the cast throws ClassCastException here, before sipNumber is searched, if
            // the root is not a ConstraintLayout.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.sipNumber;
            EditText sipNumber = rootView.findViewById(id);
            if (sipNumber == null) {
                break missingId;
            }

            id = R.id.sipNumberHint;
            TextView sipNumberHint = rootView.findViewById(id);
            if (sipNumberHint == null) {
                break missingId;
            }

            return new ActivityDialerBinding((ConstraintLayout) rootView, backButton,
                    binding_numbers, phonebookButton, rootLayout, sipNumber, sipNumberHint);
        }
        // e.g. if only sipNumberHint is missing, every earlier lookup passes, id ends as
        // R.id.sipNumberHint, and the exception names that entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
