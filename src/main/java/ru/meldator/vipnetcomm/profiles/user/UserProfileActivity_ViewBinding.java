/*
 * Looks up each view by id in a source view and stores it in the activity's fields, then resolves
 * one string resource. The five clickable views are also kept here, so unbind can remove their
 * listeners after the activity's fields are cleared. Each click listener calls the matching
 * activity method. The target field doubles as a bound flag: set by the constructor and nulled by
 * unbind.
 */
package ru.meldator.vipnetcomm.profiles.user;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

/**
 * Binds the activity's @BindView fields and @BindString by id and wires its five @OnClick methods;
 * unbind clears everything set here.
 */
public class UserProfileActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind. A second unbind checks it and throws.
   */
  private UserProfileActivity target;

  /**
   * This and the next four fields are the views that have listeners, kept apart from the
   * activity's fields so unbind can reach them.
   */
  private View viewBtnMedia;

  private View viewActionVoiceCall;

  private View viewActionVideoCall;

  private View viewActionMessage;

  private View viewAddFavorite;

  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // Binds against the decor view, so setContentView must run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source can be any view that contains these ids. A missing id throws IllegalStateException,
   * naming the quoted field and method.
   */
  public UserProfileActivity_ViewBinding(final UserProfileActivity target, View source) {
    this.target = target;

    View view;
    target.actionsContaciner = Utils.findRequiredView(source, R.id.actions_container, "field 'actionsContaciner'");
    target.externalAlert = Utils.findRequiredView(source, R.id.external_alert, "field 'externalAlert'");
    view = Utils.findRequiredView(source, R.id.btn_media, "field 'btnMedia' and method 'onMediaClicked'");
    target.btnMedia = view;
    viewBtnMedia = view;
    // A debouncing listener drops a click that arrives before the previous click's re-enable post
    // has run, so a double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMediaClicked();
      }
    });
    // findRequiredViewAsType also casts the view, and throws if the view has another type.
    target.btnNotification = Utils.findRequiredViewAsType(source, R.id.btn_notification, "field 'btnNotification'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.action_message, "field 'messageButton' and method 'onActionMessageClicked'");
    target.messageButton = view;
    viewActionMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionMessageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_voice_call, "field 'callButton' and method 'onActionVoiceCallClicked'");
    target.callButton = view;
    viewActionVoiceCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionVoiceCallClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_video_call, "field 'videoCallButton' and method 'onActionVideoCallClicked'");
    target.videoCallButton = view;
    viewActionVideoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionVideoCallClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_favorite, "field 'favoriteButton' and method 'onFavoriteClicked'");
    // The view is cast separately because the listener needs the plain view, while the field needs
    // an AppCompatCheckedTextView. A wrong type throws.
    target.favoriteButton = Utils.castView(view, R.id.add_favorite, "field 'favoriteButton'", AppCompatCheckedTextView.class);
    viewAddFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavoriteClicked();
      }
    });
    // Avatar, name and toolbar ids come from com.vipnet.connect.R, not from the app's own R.
    target.avatar = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.avatar, "field 'avatar'", Avatar.class);
    target.name = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.name, "field 'name'", TextView.class);
    target.displayName = Utils.findRequiredViewAsType(source, R.id.display_name, "field 'displayName'", EditText.class);
    target.statusMessage = Utils.findRequiredViewAsType(source, R.id.status_message, "field 'statusMessage'", TextView.class);
    target.statusIndicator = Utils.findRequiredView(source, R.id.status_indicator, "field 'statusIndicator'");
    target.softwareVersionLine = Utils.findRequiredViewAsType(source, R.id.software_version_line, "field 'softwareVersionLine'", LinearLayout.class);
    target.softwareVersion = Utils.findRequiredViewAsType(source, R.id.software_version, "field 'softwareVersion'", TextView.class);
    target.mediaCount = Utils.findRequiredViewAsType(source, R.id.media_count, "field 'mediaCount'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarShadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");

    // The string comes from the source view's context, so it is resolved once, at bind time.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.maxFavoritesCountErrorFormat = res.getString(R.string.error_max_favorites_count);
  }

  @Override
  public void unbind() {
    // Local copy, so the fields can still be cleared after this.target is nulled.
    UserProfileActivity target = this.target;
    // A second unbind throws; nulling target marks the binding as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so the check above catches a repeated unbind.
    this.target = null;

    // Clearing the activity's fields drops its references to the views.
    target.actionsContaciner = null;
    target.externalAlert = null;
    target.btnMedia = null;
    target.btnNotification = null;
    target.messageButton = null;
    target.callButton = null;
    target.videoCallButton = null;
    target.favoriteButton = null;
    target.avatar = null;
    target.name = null;
    target.displayName = null;
    target.statusMessage = null;
    target.statusIndicator = null;
    target.softwareVersionLine = null;
    target.softwareVersion = null;
    target.mediaCount = null;
    target.toolbar = null;
    target.toolbarShadow = null;

    // Removes the listeners so the views no longer reference the activity.
    viewBtnMedia.setOnClickListener(null);
    // Each click view is freed only after its listener has been removed.
    viewBtnMedia = null;
    viewActionVoiceCall.setOnClickListener(null);
    viewActionVoiceCall = null;
    viewActionVideoCall.setOnClickListener(null);
    viewActionVideoCall = null;
    viewActionMessage.setOnClickListener(null);
    viewActionMessage = null;
    viewAddFavorite.setOnClickListener(null);
    viewAddFavorite = null;
  }
}
