/*
 * Holds typed references to the audio call info layout: a CallSateView for call state, an Avatar,
 * the contact name, and two labels. Both inflate overloads inflate the layout and pass the root to
 * bind, which can also be called directly on an existing root. bind finds the five children by id
 * in declaration order, throws NullPointerException naming the first missing one, and stores them
 * with the ConstraintLayout root in final fields.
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
import ru.meldator.vipnetcomm.call.call_screen.view.CallSateView;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class FragmentCallInfoAudioBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as the app's CallSateView; the view with id call_state must be that class or a
     * subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final CallSateView callState;

    /**
     * Typed as the app's Avatar view, so a view with id contact_avatar of an unrelated class fails
     * bind with ClassCastException.
     */
    @NonNull
    public final Avatar contactAvatar;

    @NonNull
    public final TextView contactName;

    @NonNull
    public final TextView labelCall;

    @NonNull
    public final TextView labelNetwork;

    private FragmentCallInfoAudioBinding(@NonNull ConstraintLayout rootView,
            @NonNull CallSateView callState, @NonNull Avatar contactAvatar,
            @NonNull TextView contactName, @NonNull TextView labelCall,
            @NonNull TextView labelNetwork) {
        this.rootView = rootView;
        this.callState = callState;
        this.contactAvatar = contactAvatar;
        this.contactName = contactName;
        this.labelCall = labelCall;
        this.labelNetwork = labelNetwork;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCallInfoAudioBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root stays detached and gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCallInfoAudioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater's attach flag is false, so attaching depends solely on the addView below;
        // attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_call_info_audio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCallInfoAudioBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Breaking out of this block leaves id at the lookup that returned null.
        missingId: {
            id = R.id.call_state;
            CallSateView callState = rootView.findViewById(R.id.call_state);
            if (callState == null) {
                break missingId;
            }

            id = R.id.contact_avatar;
            Avatar contactAvatar = rootView.findViewById(R.id.contact_avatar);
            if (contactAvatar == null) {
                break missingId;
            }

            id = R.id.contact_name;
            TextView contactName = rootView.findViewById(R.id.contact_name);
            if (contactName == null) {
                break missingId;
            }

            id = R.id.label_call;
            TextView labelCall = rootView.findViewById(R.id.label_call);
            if (labelCall == null) {
                break missingId;
            }

            // label_network is checked last, so when several views are missing the reported one is
            // the earliest, in the order call_state, contact_avatar, contact_name, label_call.
            id = R.id.label_network;
            TextView labelNetwork = rootView.findViewById(R.id.label_network);
            if (labelNetwork == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException
            // after all five lookups pass.
            return new FragmentCallInfoAudioBinding((ConstraintLayout) rootView, callState,
                    contactAvatar, contactName, labelCall, labelNetwork);
        }
        // getResourceName expands the failed id, e.g. R.id.label_call, into its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
