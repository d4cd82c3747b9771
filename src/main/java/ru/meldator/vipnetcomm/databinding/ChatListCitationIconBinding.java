/*
 * Wraps the chat_list_citation_icon layout, whose whole tree is a single ImageView, so the binding
 * exposes only its root. No child lookups are needed: bind checks for null and casts the given
 * view.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListCitationIconBinding implements ViewBinding {
  /**
   * The only view held; the layout has no named children to bind.
   */
  @NonNull
  private final ImageView rootView;

  private ChatListCitationIconBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListCitationIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the ImageView gets no container LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListCitationIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_list_citation_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListCitationIconBinding bind(@NonNull View rootView) {
    // The only check made: a null view throws NullPointerException with the message rootView
    // instead of failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an ImageView fails here with ClassCastException.
    return new ChatListCitationIconBinding((ImageView) rootView);
  }
}
