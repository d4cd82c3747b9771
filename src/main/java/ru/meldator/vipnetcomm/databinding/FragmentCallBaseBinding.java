/*
 * Holds typed references to the base call screen layout: an actions area bound through its own
 * CallScreenActionsBinding, a FrameLayout for call info and a ConstraintLayout for video. bind
 * finds actions_container first and binds it as a nested layout before checking the other two
 * containers. Any missing view ends binding with a NullPointerException naming its id; otherwise a
 * holder with the ConstraintLayout root is returned.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FragmentCallBaseBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A nested binding rather than a view: it wraps the actions_container view through
     * CallScreenActionsBinding.bind.
     */
    @NonNull
    public final CallScreenActionsBinding actionsContainer;

    @NonNull
    public final FrameLayout callInfoContainer;

    @NonNull
    public final ConstraintLayout videoContainer;

    private FragmentCallBaseBinding(@NonNull ConstraintLayout rootView,
            @NonNull CallScreenActionsBinding actionsContainer,
            @NonNull FrameLayout callInfoContainer, @NonNull ConstraintLayout videoContainer) {
        this.rootView = rootView;
        this.actionsContainer = actionsContainer;
        this.callInfoContainer = callInfoContainer;
        this.videoContainer = videoContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCallBaseBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root is neither attached nor given container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCallBaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so parent only supplies layout params; a true attachToParent
        // with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_call_base, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCallBaseBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.actions_container;
            View actionsContainer = rootView.findViewById(R.id.actions_container);
            if (actionsContainer == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so any exception CallScreenActionsBinding.bind
            // raises for the included layout propagates before call_info_container or
            // video_container are checked.
            CallScreenActionsBinding binding_actionsContainer = CallScreenActionsBinding.bind(actionsContainer);

            id = R.id.call_info_container;
            FrameLayout callInfoContainer = rootView.findViewById(R.id.call_info_container);
            if (callInfoContainer == null) {
                break missingId;
            }

            // video_container is looked up last; if both containers are absent only
            // call_info_container is reported.
            id = R.id.video_container;
            ConstraintLayout videoContainer = rootView.findViewById(R.id.video_container);
            if (videoContainer == null) {
                break missingId;
            }

            // Requires a ConstraintLayout root; another root type throws ClassCastException after
            // all lookups pass.
            return new FragmentCallBaseBinding((ConstraintLayout) rootView,
                    binding_actionsContainer, callInfoContainer, videoContainer);
        }
        // The message gives the full resource name of the first missing id, e.g. that of
        // R.id.actions_container if the actions view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
