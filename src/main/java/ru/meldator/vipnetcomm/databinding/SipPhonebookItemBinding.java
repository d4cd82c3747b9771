package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

/**
 * A view binding for the sip_phonebook_item.xml layout.
 */
public final class SipPhonebookItemBinding implements ViewBinding {
    /**
     * The root view of the sip_phonebook_item.xml layout. Consumers should use {@link #getRoot()} instead of
     * referencing this field directly.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The audio call button view with ID audio_call.
     */
    @NonNull
    public final ImageButton audioCall;

    /**
     * The contact avatar view.
     */
    @NonNull
    public final Avatar avatar;

    /**
     * The divider view with ID divider.
     */
    @NonNull
    public final View divider;

    /**
     * The name view with ID name.
     */
    @NonNull
    public final TextView name;

    /**
     * The SIP number view with ID sip_number.
     */
    @NonNull
    public final TextView sipNumber;

    /**
     * The video call button view with ID video_call.
     */
    @NonNull
    public final ImageButton videoCall;

    /**
     * Private; bind is the only caller, and only after all six child views have been found.
     */
    private SipPhonebookItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageButton audioCall,
            @NonNull Avatar avatar,
            @NonNull View divider,
            @NonNull TextView name,
            @NonNull TextView sipNumber,
            @NonNull ImageButton videoCall
    ) {
        this.rootView = rootView;
        this.audioCall = audioCall;
        this.avatar = avatar;
        this.divider = divider;
        this.name = name;
        this.sipNumber = sipNumber;
        this.videoCall = videoCall;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a new instance of {@link SipPhonebookItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @return The bound view.
     */
    @NonNull
    public static SipPhonebookItemBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new instance of {@link SipPhonebookItemBinding} by using viewBinding.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view group. Pass null for root.
     * @param attachToParent Whether to attach the inflated view hierarchy to the given parent.
     * @return The bound view.
     */
    @NonNull
    public static SipPhonebookItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attaching by addView leaves bind the layout's ConstraintLayout root, with layout params
        // from the parent. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.sip_phonebook_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the given view by using viewBinding.
     *
     * @param rootView The root view.
     * @return The bound view.
     */
    @NonNull
    public static SipPhonebookItemBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Six lookups in fixed order, from audio_call to video_call. id is updated before each, so
        // the exception names only the first view that is missing.
        missingId: {
            id = R.id.audio_call;
            ImageButton audioCall = rootView.findViewById(id);
            if (audioCall == null) {
                break missingId;
            }

            // avatar and name take their IDs from com.vipnet.connect.R while the others use this
            // package's R; a view under the same name from the other R class is not found.
            id = com.vipnet.connect.R.id.avatar;
            // findViewById casts to the assigned type, so a view with this ID that is not an
            // Avatar throws ClassCastException.
            Avatar avatar = rootView.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.sip_number;
            TextView sipNumber = rootView.findViewById(id);
            if (sipNumber == null) {
                break missingId;
            }

            id = R.id.video_call;
            ImageButton videoCall = rootView.findViewById(id);
            if (videoCall == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, otherwise this cast throws.
            return new SipPhonebookItemBinding((ConstraintLayout) rootView, audioCall, avatar, divider, name,
                    sipNumber, videoCall);
        }
        // The package part of the resource name shows which R class the missing ID came from.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
