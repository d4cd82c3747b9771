/*
 * Binds the user profile screen layout to a holder with typed references to twenty-one child
 * views. These are three floating action buttons, a favorite checked text and a notification
 * switch, an avatar, a display name editor, a media entry, status and software version lines, a
 * toolbar and a scroll container. Either inflate overload builds the tree and passes it to bind.
 * bind finds each child in declaration order, keeps it in a local, and constructs the holder only
 * when every lookup succeeds. The first null result breaks out to a NullPointerException naming
 * that resource, and the root itself must be a FrameLayout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.profiles.LimitedLengthEditText;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ActivityUserProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same view that was passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton actionMessage;

  @NonNull
  public final FloatingActionButton actionVideoCall;

  @NonNull
  public final FloatingActionButton actionVoiceCall;

  @NonNull
  public final ConstraintLayout actionsContainer;

  /**
   * Typed as AppCompatCheckedTextView, so the view under this id must be that class or a subclass,
   * or bind fails with ClassCastException on assignment.
   */
  @NonNull
  public final AppCompatCheckedTextView addFavorite;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final ConstraintLayout btnMedia;

  @NonNull
  public final SwitchCompat btnNotification;

  @NonNull
  public final ScrollView content;

  /**
   * A LimitedLengthEditText from the profiles package. The lookup in bind casts to it, so the
   * layout must declare this custom type, or a subclass of it, at display_name.
   */
  @NonNull
  public final LimitedLengthEditText displayName;

  @NonNull
  public final TextView externalAlert;

  @NonNull
  public final TextView mediaCount;

  /**
   * Declared as plain View, so any widget at this id satisfies the lookup. The same holds for
   * statusIndicator and toolbarShadow.
   */
  @NonNull
  public final View mediaIconGo;

  @NonNull
  public final TextView mediaText;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView softwareVersion;

  @NonNull
  public final LinearLayout softwareVersionLine;

  @NonNull
  public final View statusIndicator;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View toolbarShadow;

  /**
   * Private and reached only from bind, after each argument has been checked for null. It only
   * stores references, so the views stay owned by the inflated tree.
   */
  private ActivityUserProfileBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton actionMessage, @NonNull FloatingActionButton actionVideoCall,
      @NonNull FloatingActionButton actionVoiceCall,
      @NonNull ConstraintLayout actionsContainer, @NonNull AppCompatCheckedTextView addFavorite,
      @NonNull Avatar avatar, @NonNull ConstraintLayout btnMedia,
      @NonNull SwitchCompat btnNotification, @NonNull ScrollView content,
      @NonNull LimitedLengthEditText displayName, @NonNull TextView externalAlert,
      @NonNull TextView mediaCount, @NonNull View mediaIconGo, @NonNull TextView mediaText,
      @NonNull TextView name, @NonNull TextView softwareVersion,
      @NonNull LinearLayout softwareVersionLine, @NonNull View statusIndicator,
      @NonNull TextView statusMessage, @NonNull Toolbar toolbar, @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.actionMessage = actionMessage;
    this.actionVideoCall = actionVideoCall;
    this.actionVoiceCall = actionVoiceCall;
    this.actionsContainer = actionsContainer;
    this.addFavorite = addFavorite;
    this.avatar = avatar;
    this.btnMedia = btnMedia;
    this.btnNotification = btnNotification;
    this.content = content;
    this.displayName = displayName;
    this.externalAlert = externalAlert;
    this.mediaCount = mediaCount;
    this.mediaIconGo = mediaIconGo;
    this.mediaText = mediaText;
    this.name = name;
    this.softwareVersion = softwareVersion;
    this.softwareVersionLine = softwareVersionLine;
    this.statusIndicator = statusIndicator;
    this.statusMessage = statusMessage;
    this.toolbar = toolbar;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true, so parent only supplies layout
    // parameters here and the explicit addView below does the attaching. A true flag with a null
    // parent throws there.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block used as a single exit for failures. Each break skips the return and reaches
    // the throw with id still set to the lookup that failed.
    missingId: {
      id = ru.meldator.vipnetcomm.R.id.action_message;
      // findViewById searches rootView and its descendants and returns null when no view carries
      // the id, which is the case that breaks out.
      FloatingActionButton actionMessage = rootView.findViewById(id);
      if (actionMessage == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.action_video_call;
      FloatingActionButton actionVideoCall = rootView.findViewById(id);
      if (actionVideoCall == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.action_voice_call;
      FloatingActionButton actionVoiceCall = rootView.findViewById(id);
      if (actionVoiceCall == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.actions_container;
      ConstraintLayout actionsContainer = rootView.findViewById(id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.add_favorite;
      AppCompatCheckedTextView addFavorite = rootView.findViewById(id);
      if (addFavorite == null) {
        break missingId;
      }

      // Three of the ids here, avatar, name and toolbar, come from com.vipnet.connect.R, while the
      // rest come from ru.meldator.vipnetcomm.R.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.btn_media;
      ConstraintLayout btnMedia = rootView.findViewById(id);
      if (btnMedia == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.btn_notification;
      SwitchCompat btnNotification = rootView.findViewById(id);
      if (btnNotification == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.content;
      ScrollView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.display_name;
      LimitedLengthEditText displayName = rootView.findViewById(id);
      if (displayName == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.external_alert;
      TextView externalAlert = rootView.findViewById(id);
      if (externalAlert == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.media_count;
      TextView mediaCount = rootView.findViewById(id);
      if (mediaCount == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.media_icon_go;
      View mediaIconGo = rootView.findViewById(id);
      if (mediaIconGo == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.media_text;
      TextView mediaText = rootView.findViewById(id);
      if (mediaText == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.software_version;
      TextView softwareVersion = rootView.findViewById(id);
      if (softwareVersion == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.software_version_line;
      LinearLayout softwareVersionLine = rootView.findViewById(id);
      if (softwareVersionLine == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.status_indicator;
      View statusIndicator = rootView.findViewById(id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.status_message;
      TextView statusMessage = rootView.findViewById(id);
      if (statusMessage == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.toolbar_shadow;
      View toolbarShadow = rootView.findViewById(id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned views. The cast of rootView throws
      // ClassCastException if the root is not a FrameLayout.
      return new ActivityUserProfileBinding((FrameLayout) rootView, actionMessage, actionVideoCall,
          actionVoiceCall, actionsContainer, addFavorite, avatar, btnMedia, btnNotification,
          content, displayName, externalAlert, mediaCount, mediaIconGo, mediaText, name,
          softwareVersion, softwareVersionLine, statusIndicator, statusMessage, toolbar,
          toolbarShadow);
    }
    // Worked case: if every lookup through display_name succeeds but external_alert is missing, id
    // equals external_alert's id at the break, and the message ends with its full resource name as
    // returned by getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
