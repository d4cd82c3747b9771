/*
 * Wraps the contact-selection layout: a contact list, a next button, a toolbar, a count text, and
 * two included layouts (a members bottom sheet and an empty-search placeholder) that get their own
 * nested binding objects. bind looks up each ID in turn. For an included layout it first finds the
 * include's root view and then passes it to that layout's own bind. The first plain lookup that
 * returns null ends in an exception naming that ID.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;

public final class ActivitySelectContactsBinding implements ViewBinding {
  /**
   * The outer FrameLayout handed to bind. It is a different view from rootLayout, which is a child
   * found by ID.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding, not a View. Its views are reached through this object's own fields.
   */
  @NonNull
  public final ChatMembersBottomSheetCardBinding chatMembersBottomSheet;

  @NonNull
  public final RecyclerView contactsListView;

  @NonNull
  public final EmptySearchPlaceholderBinding emptyPlaceholder;

  @NonNull
  public final FloatingActionButton nextFab;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView unsupportedCount;

  /**
   * Private, so only bind creates instances, after every lookup has succeeded.
   */
  private ActivitySelectContactsBinding(@NonNull FrameLayout rootView,
      @NonNull ChatMembersBottomSheetCardBinding chatMembersBottomSheet,
      @NonNull RecyclerView contactsListView, @NonNull EmptySearchPlaceholderBinding emptyPlaceholder,
      @NonNull FloatingActionButton nextFab, @NonNull LinearLayout rootLayout,
      @NonNull Toolbar toolbar, @NonNull TextView unsupportedCount) {
    this.rootView = rootView;
    this.chatMembersBottomSheet = chatMembersBottomSheet;
    this.contactsListView = contactsListView;
    this.emptyPlaceholder = emptyPlaceholder;
    this.nextFab = nextFab;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.unsupportedCount = unsupportedCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout's own root. parent only supplies layout
    // params unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.activity_select_contacts, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectContactsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_members_bottom_sheet;
      // The include's root is fetched as a plain View because its concrete type belongs to the
      // included layout. Only its presence is checked here.
      View chatMembersBottomSheet = rootView.findViewById(id);
      if (chatMembersBottomSheet == null) {
        break missingId;
      }
      // Checking the included layout's own children is left to this nested bind call, which runs
      // before the remaining lookups.
      ChatMembersBottomSheetCardBinding binding_chatMembersBottomSheet = ChatMembersBottomSheetCardBinding.bind(chatMembersBottomSheet);

      id = R.id.contactsListView;
      RecyclerView contactsListView = rootView.findViewById(id);
      if (contactsListView == null) {
        break missingId;
      }

      id = R.id.empty_placeholder;
      View emptyPlaceholder = rootView.findViewById(id);
      if (emptyPlaceholder == null) {
        break missingId;
      }
      EmptySearchPlaceholderBinding binding_emptyPlaceholder = EmptySearchPlaceholderBinding.bind(emptyPlaceholder);

      id = R.id.next_fab;
      FloatingActionButton nextFab = rootView.findViewById(id);
      if (nextFab == null) {
        break missingId;
      }

      // A LinearLayout inside the FrameLayout root. The two views must not be confused.
      id = R.id.root_layout;
      LinearLayout rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      // The toolbar ID comes from the other R class.
      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unsupported_count;
      TextView unsupportedCount = rootView.findViewById(id);
      if (unsupportedCount == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise this cast throws a ClassCastException after all
      // lookups succeed.
      return new ActivitySelectContactsBinding((FrameLayout) rootView,
          binding_chatMembersBottomSheet, contactsListView, binding_emptyPlaceholder, nextFab,
          rootLayout, toolbar, unsupportedCount);
    }
    // Names only the first missing ID in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
