/*
 * Binds the personal profile layout. inflate builds the views from the layout resource, and bind
 * finds eight children by id and stores them with the FrameLayout root. They include the avatar,
 * the delete_avatar and new_avatar texts, the display name and name texts, the status message
 * editor, the toolbar and its shadow. Lookups stop at the first missing child, and bind then
 * throws a NullPointerException with that id's resource name. A binding object is therefore
 * created only when the layout has all eight.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.profiles.LimitedLengthEditText;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ActivityPersonalProfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final AppCompatTextView deleteAvatar;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView name;

  @NonNull
  public final AppCompatTextView newAvatar;

  @NonNull
  public final LimitedLengthEditText statusMessage;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Held as plain View, so bind accepts any view class under the toolbar_shadow id.
   */
  @NonNull
  public final View toolbarShadow;

  /**
   * Private; only bind calls it, after all eight lookups returned non-null.
   */
  private ActivityPersonalProfileBinding(@NonNull FrameLayout rootView, @NonNull Avatar avatar,
      @NonNull AppCompatTextView deleteAvatar, @NonNull TextView displayName,
      @NonNull TextView name, @NonNull AppCompatTextView newAvatar,
      @NonNull LimitedLengthEditText statusMessage, @NonNull Toolbar toolbar,
      @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.deleteAvatar = deleteAvatar;
    this.displayName = displayName;
    this.name = name;
    this.newAvatar = newAvatar;
    this.statusMessage = statusMessage;
    this.toolbar = toolbar;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate with a null parent and no attaching, so the root receives no layout
   * params from a container.
   */
  @NonNull
  public static ActivityPersonalProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root. With true,
    // LayoutInflater would return parent, which bind would then try to cast to FrameLayout.
    View root = inflater.inflate(R.layout.activity_personal_profile, parent, false);
    // Attaching happens only on request and needs a non-null parent, because addView is called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalProfileBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // For example, if avatar, delete_avatar and display_name are found but name is not, the break
    // leaves id at com.vipnet.connect's R.id.name. The remaining four ids are not searched.
    missingId: {
      // Three ids here (avatar, name and toolbar) come from the com.vipnet.connect R class; the
      // other five come from this package's R.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = (Avatar) rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.delete_avatar;
      AppCompatTextView deleteAvatar = (AppCompatTextView) rootView.findViewById(id);
      if (deleteAvatar == null) {
        break missingId;
      }

      id = R.id.display_name;
      TextView displayName = (TextView) rootView.findViewById(id);
      if (displayName == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.new_avatar;
      AppCompatTextView newAvatar = (AppCompatTextView) rootView.findViewById(id);
      if (newAvatar == null) {
        break missingId;
      }

      id = R.id.status_message;
      // A view found under status_message that is not a LimitedLengthEditText fails this cast with
      // ClassCastException rather than taking the missing-view path.
      LimitedLengthEditText statusMessage = (LimitedLengthEditText) rootView.findViewById(id);
      if (statusMessage == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = rootView.findViewById(id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the cast requires the root itself to be a
      // FrameLayout.
      return new ActivityPersonalProfileBinding((FrameLayout) rootView, avatar, deleteAvatar,
          displayName, name, newAvatar, statusMessage, toolbar, toolbarShadow);
    }
    // The resource name of the last id tried, which is the one that came back null, goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
