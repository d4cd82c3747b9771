/*
 * Wraps the delete_message_confirm_dialog layout, a FrameLayout root that holds a CheckBox, and
 * gives access to it through inflate or bind. Inflation always creates the view detached and adds
 * it to the parent afterwards only on request. bind then resolves the checkbox by id, or throws a
 * NullPointerException carrying the resource name of the missing id.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class DeleteMessageConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox forAllUsersCheckbox;

  private DeleteMessageConfirmDialogBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox forAllUsersCheckbox) {
    this.rootView = rootView;
    this.forAllUsersCheckbox = forAllUsersCheckbox;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteMessageConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached, so
    // the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteMessageConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.delete_message_confirm_dialog, parent, false);
    // When attachToParent is true the parent must be non-null; the nullable parameter is only safe
    // to pass as null together with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteMessageConfirmDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // There is only one required child, so reaching the code after this block always means the
    // checkbox id was not found under rootView.
    missingId: {
      id = R.id.for_all_users_checkbox;
      CheckBox forAllUsersCheckbox = rootView.findViewById(id);
      if (forAllUsersCheckbox == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException. The checkbox found
      // above is stored as is, not copied.
      return new DeleteMessageConfirmDialogBinding((FrameLayout) rootView, forAllUsersCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
