/*
 * Binds the activity's root view, toolbar and avatar view from its view tree, and reads the
 * own-photo title string into titleMy. The one-argument constructor uses the window's decor view
 * as the source. unbind nulls the three views but leaves titleMy set, and may run only once.
 */
package ru.meldator.vipnetcomm.full_avatar;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

public class FullAvatarActivity_ViewBinding implements Unbinder {
  private FullAvatarActivity target;

  public FullAvatarActivity_ViewBinding(FullAvatarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FullAvatarActivity_ViewBinding(FullAvatarActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", FullAvatarImageView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // The string comes from the source view's context resources, so it follows that context's
    // configuration.
    target.titleMy = res.getString(ru.meldator.vipnetcomm.R.string.title_my_photo);
  }

  @Override
  public void unbind() {
    FullAvatarActivity target = this.target;
    // Calling unbind a second time throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.avatar = null;
  }
}
