/*
 * Binds the activity_full_avatar layout, a FrameLayout root holding a FullAvatarImageView and a
 * toolbar. The private root field backs getRoot, while the public rootView field refers to the
 * same FrameLayout. bind looks up avatar and toolbar by com.vipnet.connect.R ids and throws naming
 * the first one missing.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.full_avatar.FullAvatarImageView;

public final class ActivityFullAvatarBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final FullAvatarImageView avatar;

    /**
     * Same object as root; both are set from the view passed to bind.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    private ActivityFullAvatarBinding(@NonNull FrameLayout root,
            @NonNull FullAvatarImageView avatar, @NonNull FrameLayout rootView,
            @NonNull Toolbar toolbar) {
        this.root = root;
        this.avatar = avatar;
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityFullAvatarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFullAvatarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_full_avatar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFullAvatarBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        missingId: {
            id = com.vipnet.connect.R.id.avatar;
            FullAvatarImageView avatar = rootView.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            // rootView_ is the root itself, so no lookup or id update is needed; the cast fails
            // with ClassCastException before toolbar is searched if the root is not a FrameLayout.
            FrameLayout rootView_ = (FrameLayout) rootView;

            id = com.vipnet.connect.R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityFullAvatarBinding((FrameLayout) rootView, avatar, rootView_,
                    toolbar);
        }
        // e.g. with avatar present but toolbar absent, id holds com.vipnet.connect.R.id.toolbar
        // when the block is left, and that name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
