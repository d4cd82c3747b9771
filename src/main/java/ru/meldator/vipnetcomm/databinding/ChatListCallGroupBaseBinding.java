/*
 * Binds the chat_list_call_group_base layout, a ConstraintLayout holding an icon, a title, an
 * expand arrow and a RecyclerView for grouped calls. The two call-group item bindings call bind on
 * a nested bubble view of this layout, so these lookups also run inside theirs. inflate builds the
 * tree and passes the root to bind, which resolves all four children or throws.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListCallGroupBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView callIcon;

  @NonNull
  public final RecyclerView callList;

  @NonNull
  public final TextView callsTitle;

  /**
   * Typed only as View, so callers get no widget-specific methods on the arrow without a cast.
   */
  @NonNull
  public final View expandArrow;

  private ChatListCallGroupBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView callIcon, @NonNull RecyclerView callList, @NonNull TextView callsTitle,
      @NonNull View expandArrow) {
    this.rootView = rootView;
    this.callIcon = callIcon;
    this.callList = callList;
    this.callsTitle = callsTitle;
    this.expandArrow = expandArrow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListCallGroupBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListCallGroupBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_list_call_group_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListCallGroupBaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first absent view, and id still holds that view's id for the error
    // message below.
    missingId: {
      id = R.id.callIcon;
      ImageView callIcon = rootView.findViewById(id);
      if (callIcon == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.callList;
      RecyclerView callList = rootView.findViewById(id);
      if (callList == null) {
        break missingId;
      }

      id = R.id.callsTitle;
      TextView callsTitle = rootView.findViewById(id);
      if (callsTitle == null) {
        break missingId;
      }

      id = R.id.expandArrow;
      View expandArrow = rootView.findViewById(id);
      if (expandArrow == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a ConstraintLayout; a nested bubble bound
      // from a group item layout must meet this too.
      return new ChatListCallGroupBaseBinding((ConstraintLayout) rootView, callIcon, callList,
          callsTitle, expandArrow);
    }
    // The error names the missing view by resource name, for example one ending in id/callsTitle
    // when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
