/*
 * Holds typed references to the locked bubble screen: an attempts label, an icon, a message, a
 * Material FloatingActionButton for confirmation, a PasscodeEditText and the wrangPassword text.
 * Callers inflate the layout through an inflate overload or bind an existing root; both paths end
 * in bind. bind looks up all six children by id in declaration order, throws NullPointerException
 * naming the first missing one, and otherwise returns a holder of final references.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.lock_screen.view.PasscodeEditText;

public final class FragmentBubbleLockedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView attemptsLabel;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView message;

    /**
     * A FloatingActionButton from the Material components library, so the ok_button view must be
     * that class or a subclass.
     */
    @NonNull
    public final FloatingActionButton okButton;

    /**
     * Typed as the app's PasscodeEditText; a view with id passcode of another class throws
     * ClassCastException during bind.
     */
    @NonNull
    public final PasscodeEditText passcode;

    @NonNull
    public final TextView wrangPassword;

    private FragmentBubbleLockedBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView attemptsLabel, @NonNull ImageView icon, @NonNull TextView message,
            @NonNull FloatingActionButton okButton, @NonNull PasscodeEditText passcode,
            @NonNull TextView wrangPassword) {
        this.rootView = rootView;
        this.attemptsLabel = attemptsLabel;
        this.icon = icon;
        this.message = message;
        this.okButton = okButton;
        this.passcode = passcode;
        this.wrangPassword = wrangPassword;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBubbleLockedBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attach, so the root keeps no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBubbleLockedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches through the inflater; attachment only happens in the addView below, which
        // throws NullPointerException for a null parent.
        View root = inflater.inflate(R.layout.fragment_bubble_locked, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBubbleLockedBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // A failed lookup breaks here with id still naming the view being searched for.
        missingId: {
            id = R.id.attempts_label;
            TextView attemptsLabel = rootView.findViewById(R.id.attempts_label);
            if (attemptsLabel == null) {
                break missingId;
            }

            // The icon id constant comes from the butterknife R class, so the layout's icon must
            // carry an id equal to it.
            id = butterknife.R.id.icon;
            ImageView icon = rootView.findViewById(butterknife.R.id.icon);
            if (icon == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = rootView.findViewById(R.id.message);
            if (message == null) {
                break missingId;
            }

            id = R.id.ok_button;
            FloatingActionButton okButton = rootView.findViewById(R.id.ok_button);
            if (okButton == null) {
                break missingId;
            }

            id = R.id.passcode;
            PasscodeEditText passcode = rootView.findViewById(R.id.passcode);
            if (passcode == null) {
                break missingId;
            }

            // wrangPassword is checked last, so when several views are missing the reported id is
            // the earliest in this order, starting from attempts_label.
            id = R.id.wrang_password;
            TextView wrangPassword = rootView.findViewById(R.id.wrang_password);
            if (wrangPassword == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException once all
            // six lookups succeed.
            return new FragmentBubbleLockedBinding((ConstraintLayout) rootView, attemptsLabel, icon,
                    message, okButton, passcode, wrangPassword);
        }
        // getResourceName converts the int id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
