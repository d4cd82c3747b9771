/*
 * Binds the editing_progress layout, a ConstraintLayout with description and title TextViews, a
 * preview ImageView, a stopEditing ImageButton, and an icEdit view held only as a plain View.
 * inflate builds the view detached, adds it to a parent only when requested, and passes it to
 * bind. bind resolves the five children in a fixed order. It either returns a holder with final
 * references or throws a NullPointerException naming the first missing id.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class EditingProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  /**
   * icEdit is typed as View, so callers get only View methods without a cast, and bind accepts any
   * view type carrying that id.
   */
  @NonNull
  public final View icEdit;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final ImageButton stopEditing;

  @NonNull
  public final TextView title;

  private EditingProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull View icEdit, @NonNull ImageView preview,
      @NonNull ImageButton stopEditing, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.icEdit = icEdit;
    this.preview = preview;
    this.stopEditing = stopEditing;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditingProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditingProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editing_progress, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditingProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run description, ic_edit, preview, stop_editing, then title. For example, if
    // preview is missing, description and ic_edit are found, id stays at preview, and stop_editing
    // and title are never searched. The message names preview.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.ic_edit;
      View icEdit = rootView.findViewById(id);
      if (icEdit == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.stop_editing;
      ImageButton stopEditing = rootView.findViewById(id);
      if (stopEditing == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; otherwise ClassCastException is thrown.
      return new EditingProgressBinding((ConstraintLayout) rootView, description, icEdit, preview,
          stopEditing, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
