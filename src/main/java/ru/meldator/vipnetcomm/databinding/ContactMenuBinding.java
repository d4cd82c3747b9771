/*
 * Gives typed access to the call, favorite and message actions and the favorite label of the
 * contact_menu layout. inflate builds the tree and passes it to bind. bind looks the four views up
 * in order and either returns a full instance or throws NullPointerException naming the first
 * missing one.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ContactMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A FrameLayout here, while the chat menu binds its own action_call as a LinearLayout; each
   * binding casts to the class its own layout uses.
   */
  @NonNull
  public final FrameLayout actionCall;

  @NonNull
  public final FrameLayout actionFavorite;

  @NonNull
  public final TextView actionFavoriteText;

  @NonNull
  public final FrameLayout actionMessage;

  private ContactMenuBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout actionCall,
      @NonNull FrameLayout actionFavorite, @NonNull TextView actionFavoriteText,
      @NonNull FrameLayout actionMessage) {
    this.rootView = rootView;
    this.actionCall = actionCall;
    this.actionFavorite = actionFavorite;
    this.actionFavoriteText = actionFavoriteText;
    this.actionMessage = actionMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params without attaching it; attachToParent true then
    // adds it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.contact_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each lookup, so the error after a break names the view that was not
      // found.
      id = R.id.action_call;
      FrameLayout actionCall = rootView.findViewById(R.id.action_call);
      if (actionCall == null) {
        break missingId;
      }

      id = R.id.action_favorite;
      FrameLayout actionFavorite = rootView.findViewById(R.id.action_favorite);
      if (actionFavorite == null) {
        break missingId;
      }

      id = R.id.action_favorite_text;
      TextView actionFavoriteText = rootView.findViewById(R.id.action_favorite_text);
      if (actionFavoriteText == null) {
        break missingId;
      }

      id = R.id.action_message;
      FrameLayout actionMessage = rootView.findViewById(R.id.action_message);
      if (actionMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws even when every child was found.
      return new ContactMenuBinding((LinearLayout) rootView, actionCall, actionFavorite,
          actionFavoriteText, actionMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
