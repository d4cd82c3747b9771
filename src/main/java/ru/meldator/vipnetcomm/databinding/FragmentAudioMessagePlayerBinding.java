/*
 * Holds typed references to the audio message player layout: close and play image buttons, sender
 * name and duration texts, and a progress bar. Either inflate overload inflates the layout and
 * runs bind, which finds the five children by id in declaration order. The first absent child
 * stops binding with a NullPointerException naming its id; otherwise the ConstraintLayout root and
 * children are stored in final fields.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FragmentAudioMessagePlayerBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, whose return type is narrowed to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView fromName;

    @NonNull
    public final TextView messageDuration;

    @NonNull
    public final ImageView playButton;

    /**
     * Bound by an id constant from the com.vipnet.connect R class rather than this package's R.
     */
    @NonNull
    public final ProgressBar progress;

    private FragmentAudioMessagePlayerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView closeButton, @NonNull TextView fromName,
            @NonNull TextView messageDuration, @NonNull ImageView playButton,
            @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.fromName = fromName;
        this.messageDuration = messageDuration;
        this.playButton = playButton;
        this.progress = progress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAudioMessagePlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach, leaving the root without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAudioMessagePlayerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater's attach flag is always false, so the root is only added to parent by the
        // addView below; this requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_audio_message_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAudioMessagePlayerBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // id is set before each lookup so the break path can report which view was missing.
        missingId: {
            id = R.id.closeButton;
            // Each typed findViewById result is cast to its declared type, so a view with this id
            // of an unrelated class throws ClassCastException instead of reaching the null check.
            ImageView closeButton = rootView.findViewById(R.id.closeButton);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.fromName;
            TextView fromName = rootView.findViewById(R.id.fromName);
            if (fromName == null) {
                break missingId;
            }

            id = R.id.messageDuration;
            TextView messageDuration = rootView.findViewById(R.id.messageDuration);
            if (messageDuration == null) {
                break missingId;
            }

            id = R.id.playButton;
            ImageView playButton = rootView.findViewById(R.id.playButton);
            if (playButton == null) {
                break missingId;
            }

            // progress is checked last; if messageDuration and progress are both absent, only
            // messageDuration is reported.
            id = com.vipnet.connect.R.id.progress;
            ProgressBar progress = rootView.findViewById(com.vipnet.connect.R.id.progress);
            if (progress == null) {
                break missingId;
            }

            // Requires a ConstraintLayout root; any other root type throws ClassCastException
            // after all five lookups pass.
            return new FragmentAudioMessagePlayerBinding((ConstraintLayout) rootView, closeButton,
                    fromName, messageDuration, playButton, progress);
        }
        // Message ends with the failed view's full resource name, e.g. that of R.id.playButton
        // when the play button is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
