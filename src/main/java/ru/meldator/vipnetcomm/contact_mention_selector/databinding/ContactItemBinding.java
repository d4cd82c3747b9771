/*
 * Gives typed access to the avatar and name views of an inflated contact row, so callers do not
 * look them up again. Both inflate methods load the row layout and pass its root to bind, which
 * finds the two children and builds the holder. The root must be a LinearLayout, because bind
 * casts it to one.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.contact_mention_selector.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ContactItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final TextView name;

  private ContactItemBinding(@NonNull LinearLayout rootView, @NonNull Avatar avatar,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the returned view is the row root itself;
    // attaching is done by hand afterwards, and that needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.contact_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of that view when leaving the block.
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the failing view's
    // id, so the single error path below names whichever child is absent; for example, avatar
    // found but name missing leaves id set to R.id.name.
    missingId: {
      id = R.id.avatar;
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new ContactItemBinding((LinearLayout) rootView, avatar, name);
    }
    // Turns the numeric id into its resource name so the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
