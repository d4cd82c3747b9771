/*
 * Holds the header TextView and the RecyclerView of the chat_members_bottom_sheet_card layout,
 * whose root is a LinearLayout. inflate builds the tree, optionally adds it to a parent, and calls
 * bind. bind looks up the header first and then the list, and throws with the name of the first
 * one it cannot find. The RecyclerView is only referenced here, so setting up its adapter and
 * layout manager is left to the caller.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatMembersBottomSheetCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chatMembersHeader;

  @NonNull
  public final RecyclerView chatMembersList;

  private ChatMembersBottomSheetCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chatMembersHeader, @NonNull RecyclerView chatMembersList) {
    this.rootView = rootView;
    this.chatMembersHeader = chatMembersHeader;
    this.chatMembersList = chatMembersList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMembersBottomSheetCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMembersBottomSheetCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that the parent contributes only layout parameters. addView below
    // attaches the root, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chat_members_bottom_sheet_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMembersBottomSheetCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because the lookup order is header then list, a layout missing both reports
    // chat_members_header.
    missingId: {
      id = R.id.chat_members_header;
      TextView chatMembersHeader = rootView.findViewById(id);
      if (chatMembersHeader == null) {
        break missingId;
      }

      id = R.id.chat_members_list;
      RecyclerView chatMembersList = rootView.findViewById(id);
      if (chatMembersList == null) {
        break missingId;
      }

      // The LinearLayout cast runs after both lookups, so a root of another type passes them and
      // then throws ClassCastException here.
      return new ChatMembersBottomSheetCardBinding((LinearLayout) rootView, chatMembersHeader,
          chatMembersList);
    }
    // getResourceName renders the failed id as package:type/name, which is then appended to the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
