/*
 * Wraps the incoming image-message row layout, a ConstraintLayout root with an avatar placeholder,
 * a bounds view, a FrameLayout bubble and a citation icon. Inflation through either overload ends
 * in bind, which also serves roots inflated by the caller. bind finds the four children in order
 * and throws a NullPointerException naming the first absent id. The citation icon is passed on to
 * ChatListCitationIconBinding, and the result is stored in place of the raw view.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListImageInItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Space avatarPlaceholder;

  @NonNull
  public final View bounds;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final ChatListCitationIconBinding citationIcon;

  /**
   * Private, so the only source of instances is bind.
   */
  private ChatListImageInItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Space avatarPlaceholder, @NonNull View bounds, @NonNull FrameLayout bubble,
      @NonNull ChatListCitationIconBinding citationIcon) {
    this.rootView = rootView;
    this.avatarPlaceholder = avatarPlaceholder;
    this.bounds = bounds;
    this.bubble = bubble;
    this.citationIcon = citationIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListImageInItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListImageInItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater only borrows the parent for layout params; attaching is done below,
    // and a null parent with attachToParent true throws NullPointerException there.
    View root = inflater.inflate(R.layout.chat_list_image_in_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListImageInItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Example: on a root that lacks bounds, the search stops after avatar_placeholder with id set
    // to R.id.bounds, so bubble and citation_icon are never looked up.
    missingId: {
      id = R.id.avatar_placeholder;
      Space avatarPlaceholder = rootView.findViewById(R.id.avatar_placeholder);
      if (avatarPlaceholder == null) {
        break missingId;
      }

      id = R.id.bounds;
      View bounds = rootView.findViewById(R.id.bounds);
      if (bounds == null) {
        break missingId;
      }

      id = R.id.bubble;
      FrameLayout bubble = rootView.findViewById(R.id.bubble);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.citation_icon;
      View citationIcon = rootView.findViewById(R.id.citation_icon);
      if (citationIcon == null) {
        break missingId;
      }
      ChatListCitationIconBinding binding_citationIcon = ChatListCitationIconBinding.bind(citationIcon);

      // A non-ConstraintLayout root fails this cast with ClassCastException.
      return new ChatListImageInItemBinding((ConstraintLayout) rootView, avatarPlaceholder, bounds,
          bubble, binding_citationIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
