/*
 * Binds PersonalProfileActivity's annotated fields to views in a layout, hooks up its two click
 * methods, and unbind clears them again. The one-argument constructor searches the activity
 * window's decor view. A missing id or a wrong view type makes the lookup throw, with the field
 * name in its message.
 */
package ru.meldator.vipnetcomm.profiles.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class PersonalProfileActivity_ViewBinding implements Unbinder {
  private PersonalProfileActivity target;

  /**
   * Kept, as view7f0a0125 is for the delete button, so unbind can detach the new-avatar button's
   * click listener.
   */
  private View view7f0a0207;

  private View view7f0a0125;

  public PersonalProfileActivity_ViewBinding(PersonalProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PersonalProfileActivity_ViewBinding(final PersonalProfileActivity target, View source) {
    this.target = target;

    // One local reused for both clickable buttons before each is stored in its own field.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarShadow = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.toolbar_shadow, "field 'toolbarShadow'");
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.displayName = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.display_name, "field 'displayName'", TextView.class);
    target.statusMessage = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.status_message, "field 'statusMessage'", EditText.class);
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.new_avatar, "field 'newAvatarBtn' and method 'onNewAvatarClick'");
    target.newAvatarBtn = Utils.castView(view, ru.meldator.vipnetcomm.R.id.new_avatar, "field 'newAvatarBtn'", TextView.class);
    view7f0a0207 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap runs
    // onNewAvatarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNewAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.delete_avatar, "field 'deleteAvatarBtn' and method 'onDeleteAvatarClick'");
    target.deleteAvatarBtn = Utils.castView(view, ru.meldator.vipnetcomm.R.id.delete_avatar, "field 'deleteAvatarBtn'", TextView.class);
    view7f0a0125 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteAvatarClick();
      }
    });
  }

  @Override
  public void unbind() {
    PersonalProfileActivity target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once the fields and, below, the listeners are cleared, the activity holds no bound views and
    // the views hold no listener that points back to the activity.
    target.toolbar = null;
    target.toolbarShadow = null;
    target.avatar = null;
    target.name = null;
    target.displayName = null;
    target.statusMessage = null;
    target.newAvatarBtn = null;
    target.deleteAvatarBtn = null;

    view7f0a0207.setOnClickListener(null);
    view7f0a0207 = null;
    view7f0a0125.setOnClickListener(null);
    view7f0a0125 = null;
  }
}
