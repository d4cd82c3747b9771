/*
 * Wraps the outgoing image-message row layout, a ConstraintLayout root with a bounds view, a
 * FrameLayout bubble and a citation icon, and no avatar placeholder. Both inflate overloads call
 * bind, which can also take an existing root. bind looks up bounds, bubble and citation_icon in
 * that order and throws a NullPointerException naming the first one absent. The citation icon is
 * wrapped as a nested ChatListCitationIconBinding.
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

public final class ChatListImageOutItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bounds;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final ChatListCitationIconBinding citationIcon;

  /**
   * Private; bind is the only caller, and every reference it passes has already been found.
   */
  private ChatListImageOutItemBinding(@NonNull ConstraintLayout rootView, @NonNull View bounds,
      @NonNull FrameLayout bubble, @NonNull ChatListCitationIconBinding citationIcon) {
    this.rootView = rootView;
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
  public static ChatListImageOutItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListImageOutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only informs layout params; the later addView attaches it when
    // attachToParent is true and needs parent to be non-null.
    View root = inflater.inflate(R.layout.chat_list_image_out_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListImageOutItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Example: if bubble is absent, bounds is found first, then the search breaks with id equal to
    // R.id.bubble, and the exception text names bubble.
    missingId: {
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

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ChatListImageOutItemBinding((ConstraintLayout) rootView, bounds, bubble,
          binding_citationIcon);
    }
    // Converts the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
