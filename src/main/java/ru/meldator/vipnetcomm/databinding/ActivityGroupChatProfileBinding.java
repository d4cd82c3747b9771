/*
 * Wraps the views of the group chat profile layout in one object, so callers reach each child
 * through a typed final field instead of repeated lookups. Either inflate overload builds the
 * layout resource and hands the new root to bind. bind finds sixteen child views by id and passes
 * them, with the root, to the private constructor. bind can also be called directly on a view
 * inflated elsewhere. A binding exists only once every child was found; otherwise bind throws a
 * NullPointerException naming the missing id.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.profiles.LimitedLengthEditText;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ActivityGroupChatProfileBinding implements ViewBinding {
  /**
   * The layout's root; it is reachable only through getRoot, which returns it typed as FrameLayout
   * rather than plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final TextView btnAddMembers;

  @NonNull
  public final FrameLayout btnCreateChat;

  @NonNull
  public final TextView btnLeaveAndDeleteChat;

  @NonNull
  public final TextView btnLeaveChat;

  @NonNull
  public final ConstraintLayout btnMedia;

  @NonNull
  public final SwitchCompat btnNotification;

  @NonNull
  public final LimitedLengthEditText chatTitle;

  @NonNull
  public final ImageView chatTitleUndoButton;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView mediaCount;

  /**
   * Declared as plain View, so whatever view class sits under the media_icon_go id is accepted
   * without a cast.
   */
  @NonNull
  public final View mediaIconGo;

  @NonNull
  public final TextView mediaText;

  @NonNull
  public final RecyclerView participantsListView;

  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null; each public field therefore always holds a found view.
   */
  private ActivityGroupChatProfileBinding(@NonNull FrameLayout rootView, @NonNull Avatar avatar,
      @NonNull TextView btnAddMembers, @NonNull FrameLayout btnCreateChat,
      @NonNull TextView btnLeaveAndDeleteChat, @NonNull TextView btnLeaveChat,
      @NonNull ConstraintLayout btnMedia, @NonNull SwitchCompat btnNotification,
      @NonNull LimitedLengthEditText chatTitle, @NonNull ImageView chatTitleUndoButton,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView mediaCount,
      @NonNull View mediaIconGo, @NonNull TextView mediaText,
      @NonNull RecyclerView participantsListView, @NonNull LinearLayout settingsLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.btnAddMembers = btnAddMembers;
    this.btnCreateChat = btnCreateChat;
    this.btnLeaveAndDeleteChat = btnLeaveAndDeleteChat;
    this.btnLeaveChat = btnLeaveChat;
    this.btnMedia = btnMedia;
    this.btnNotification = btnNotification;
    this.chatTitle = chatTitle;
    this.chatTitleUndoButton = chatTitleUndoButton;
    this.coordinatorLayout = coordinatorLayout;
    this.mediaCount = mediaCount;
    this.mediaIconGo = mediaIconGo;
    this.mediaText = mediaText;
    this.participantsListView = participantsListView;
    this.settingsLayout = settingsLayout;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root given to bind; every child field was found within this view's hierarchy.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and attachToParent false, so the root is
   * created detached and gets no layout params from a container.
   */
  @NonNull
  public static ActivityGroupChatProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent lets the inflater build layout params for the root; when attachToParent is true,
   * parent must be non-null because it receives the root through addView.
   */
  @NonNull
  public static ActivityGroupChatProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching separately keeps the return value as the layout's own root; with
    // true, LayoutInflater would return the parent instead, and bind would search and cast the
    // wrong view.
    View root = inflater.inflate(R.layout.activity_group_chat_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run the same way whether or not the root was attached.
    return bind(root);
  }

  /**
   * A view found under one of these ids but of another class fails its cast with
   * ClassCastException, not with the missing-view exception below.
   */
  @NonNull
  public static ActivityGroupChatProfileBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Each null result breaks out of this block and skips the constructor. For example, if avatar
    // and btn_add_members are found but btn_create_chat is not, id is left at R.id.btn_create_chat
    // and the later ids are never searched. Only the first missing view in this order is reported.
    missingId: {
      // The avatar and toolbar ids come from the com.vipnet.connect R class; every other id here
      // comes from this package's R.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = (Avatar) rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.btn_add_members;
      TextView btnAddMembers = (TextView) rootView.findViewById(id);
      if (btnAddMembers == null) {
        break missingId;
      }

      id = R.id.btn_create_chat;
      FrameLayout btnCreateChat = (FrameLayout) rootView.findViewById(id);
      if (btnCreateChat == null) {
        break missingId;
      }

      id = R.id.btn_leave_and_delete_chat;
      TextView btnLeaveAndDeleteChat = (TextView) rootView.findViewById(id);
      if (btnLeaveAndDeleteChat == null) {
        break missingId;
      }

      id = R.id.btn_leave_chat;
      TextView btnLeaveChat = (TextView) rootView.findViewById(id);
      if (btnLeaveChat == null) {
        break missingId;
      }

      id = R.id.btn_media;
      ConstraintLayout btnMedia = (ConstraintLayout) rootView.findViewById(id);
      if (btnMedia == null) {
        break missingId;
      }

      id = R.id.btn_notification;
      SwitchCompat btnNotification = (SwitchCompat) rootView.findViewById(id);
      if (btnNotification == null) {
        break missingId;
      }

      id = R.id.chat_title;
      LimitedLengthEditText chatTitle = (LimitedLengthEditText) rootView.findViewById(id);
      if (chatTitle == null) {
        break missingId;
      }

      id = R.id.chat_title_undo_button;
      ImageView chatTitleUndoButton = (ImageView) rootView.findViewById(id);
      if (chatTitleUndoButton == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.media_count;
      TextView mediaCount = (TextView) rootView.findViewById(id);
      if (mediaCount == null) {
        break missingId;
      }

      id = R.id.media_icon_go;
      View mediaIconGo = rootView.findViewById(id);
      if (mediaIconGo == null) {
        break missingId;
      }

      id = R.id.media_text;
      TextView mediaText = (TextView) rootView.findViewById(id);
      if (mediaText == null) {
        break missingId;
      }

      id = R.id.participantsListView;
      RecyclerView participantsListView = (RecyclerView) rootView.findViewById(id);
      if (participantsListView == null) {
        break missingId;
      }

      id = R.id.settings_layout;
      LinearLayout settingsLayout = (LinearLayout) rootView.findViewById(id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeeded; the cast throws ClassCastException if
      // the root passed to bind is not a FrameLayout.
      return new ActivityGroupChatProfileBinding((FrameLayout) rootView, avatar, btnAddMembers,
          btnCreateChat, btnLeaveAndDeleteChat, btnLeaveChat, btnMedia, btnNotification, chatTitle,
          chatTitleUndoButton, coordinatorLayout, mediaCount, mediaIconGo, mediaText,
          participantsListView, settingsLayout, toolbar);
    }
    // Turns the numeric id into its full resource name, so the message reads by name rather than
    // by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with empty fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
