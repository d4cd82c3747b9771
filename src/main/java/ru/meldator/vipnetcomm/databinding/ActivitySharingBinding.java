/*
 * Wraps the sharing layout: a chat list inside a coordinator, an action button, a progress
 * overlay, a toolbar, and two included layouts (an empty-search placeholder and a selected-items
 * bottom sheet) held as nested bindings. bind walks the IDs in declaration order. An included
 * layout is found by its root view and bound by its own class. The first missing plain view ends
 * in an exception naming its ID.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;

public final class ActivitySharingBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout. getRoot returns it with that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final RecyclerView chatList;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final EmptySearchPlaceholderBinding emptyPlaceholder;

  @NonNull
  public final FrameLayout progress;

  /**
   * Uses the same nested binding type as the members sheet on the contact-selection screen, so
   * both screens share that included layout's view structure.
   */
  @NonNull
  public final ChatMembersBottomSheetCardBinding selectedBottomSheet;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind once every view and nested binding exists.
   */
  private ActivitySharingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton actionButton, @NonNull RecyclerView chatList,
      @NonNull CoordinatorLayout coordinator, @NonNull EmptySearchPlaceholderBinding emptyPlaceholder,
      @NonNull FrameLayout progress, @NonNull ChatMembersBottomSheetCardBinding selectedBottomSheet,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.chatList = chatList;
    this.coordinator = coordinator;
    this.emptyPlaceholder = emptyPlaceholder;
    this.progress = progress;
    this.selectedBottomSheet = selectedBottomSheet;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySharingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's root is returned and bound. The parent is used for
    // layout params and is attached below only when requested.
    View root = inflater.inflate(R.layout.activity_sharing, parent, false);
    // A null parent together with attachToParent true fails in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySharingBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.actionButton;
      FloatingActionButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.chat_list;
      RecyclerView chatList = rootView.findViewById(id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = rootView.findViewById(id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.empty_placeholder;
      // Only the include's root is checked here. Its inner views are handled by the nested bind on
      // the next line.
      View emptyPlaceholder = rootView.findViewById(id);
      if (emptyPlaceholder == null) {
        break missingId;
      }
      EmptySearchPlaceholderBinding binding_emptyPlaceholder = EmptySearchPlaceholderBinding.bind(emptyPlaceholder);

      // progress and toolbar take their IDs from the other R class.
      id = com.vipnet.connect.R.id.progress;
      FrameLayout progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.selected_bottom_sheet;
      View selectedBottomSheet = rootView.findViewById(id);
      if (selectedBottomSheet == null) {
        break missingId;
      }
      // Runs after the earlier lookups, so a missing view earlier in the order is reported before
      // this include is examined.
      ChatMembersBottomSheetCardBinding binding_selectedBottomSheet = ChatMembersBottomSheetCardBinding.bind(selectedBottomSheet);

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise the cast throws a ClassCastException.
      return new ActivitySharingBinding((ConstraintLayout) rootView, actionButton, chatList,
          coordinator, binding_emptyPlaceholder, progress, binding_selectedBottomSheet, toolbar);
    }
    // The message carries the resource name of the first missing ID, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
