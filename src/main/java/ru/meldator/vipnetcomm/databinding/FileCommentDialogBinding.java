/*
 * Holds typed references to the file comment dialog's views: two frame containers, the
 * EditMessageField used for the description, a nested LinearLayout and the preview image. Callers
 * inflate the dialog layout through an inflate overload or bind an existing root; both routes end
 * in bind. bind checks five required children in declaration order and throws NullPointerException
 * naming the first missing one, otherwise returning a holder whose fields never change.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField;

public final class FileCommentDialogBinding implements ViewBinding {
    /**
     * Also the value of getRoot, which narrows the ViewBinding return type to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout citation;

    @NonNull
    public final FrameLayout contactToNotifyContainer;

    /**
     * Uses the app's own EditMessageField type, so the view with id file_description must be that
     * class or a subclass.
     */
    @NonNull
    public final EditMessageField fileDescription;

    /**
     * Found by id separately from the root; findViewById also tests the root itself, so it would
     * be the root only if the root carried the linear_layout id.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ImageView mainPreview;

    private FileCommentDialogBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout citation, @NonNull FrameLayout contactToNotifyContainer,
            @NonNull EditMessageField fileDescription, @NonNull LinearLayout linearLayout,
            @NonNull ImageView mainPreview) {
        this.rootView = rootView;
        this.citation = citation;
        this.contactToNotifyContainer = contactToNotifyContainer;
        this.fileDescription = fileDescription;
        this.linearLayout = linearLayout;
        this.mainPreview = mainPreview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileCommentDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileCommentDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so the explicit addView is the only attach step;
        // attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.file_comment_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileCommentDialogBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Any failed lookup breaks out of this block with id still set to the view it was looking
        // for.
        missingId: {
            id = R.id.citation;
            FrameLayout citation = rootView.findViewById(R.id.citation);
            if (citation == null) {
                break missingId;
            }

            id = R.id.contact_to_notify_container;
            FrameLayout contactToNotifyContainer = rootView.findViewById(R.id.contact_to_notify_container);
            if (contactToNotifyContainer == null) {
                break missingId;
            }

            id = R.id.file_description;
            // The generic findViewById casts to the assigned type, so a view with this id that is
            // not an EditMessageField throws ClassCastException rather than reaching the null
            // check.
            EditMessageField fileDescription = rootView.findViewById(R.id.file_description);
            if (fileDescription == null) {
                break missingId;
            }

            id = R.id.linear_layout;
            LinearLayout linearLayout = rootView.findViewById(R.id.linear_layout);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.main_preview;
            ImageView mainPreview = rootView.findViewById(R.id.main_preview);
            if (mainPreview == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException after all
            // five lookups pass.
            return new FileCommentDialogBinding((LinearLayout) rootView, citation,
                    contactToNotifyContainer, fileDescription, linearLayout, mainPreview);
        }
        // The message names the first missing view, e.g. if citation is absent it reports
        // R.id.citation even if later views are also absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
