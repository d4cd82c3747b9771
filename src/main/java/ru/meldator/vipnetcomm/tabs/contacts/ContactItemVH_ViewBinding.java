/*
 * Binds a contact row holder's view fields by id and resolves its search highlight colour from the
 * row's context. unbind nulls the view fields and detaches the holder, so a second unbind throws.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class ContactItemVH_ViewBinding implements Unbinder {
  private ContactItemVH target;

  public ContactItemVH_ViewBinding(ContactItemVH target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from source, so a layout that is missing any of these
    // views fails when the holder is created.
    target.foreground = Utils.findRequiredView(source, R.id.foreground, "field 'foreground'");
    target.actionCall = Utils.findRequiredView(source, R.id.action_call, "field 'actionCall'");
    target.actionFavorite = Utils.findRequiredView(source, R.id.action_favorite, "field 'actionFavorite'");
    target.actionFavoriteIcon = Utils.findRequiredView(source, R.id.action_favorite_icon, "field 'actionFavoriteIcon'");
    target.avatar = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.avatar, "field 'avatar'", Avatar.class);
    target.name = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.name, "field 'name'", TextView.class);
    target.favoriteIcon = Utils.findRequiredView(source, R.id.favorite_icon, "field 'favoriteIcon'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");

    Context context = source.getContext();
    // The colour is a plain int value, so unbind leaves it as is.
    target.highlightItemColor = ContextCompat.getColor(context, R.color.c_search_highlight);
  }

  @Override
  public void unbind() {
    ContactItemVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes this method one-shot.
    this.target = null;

    target.foreground = null;
    target.actionCall = null;
    target.actionFavorite = null;
    target.actionFavoriteIcon = null;
    target.avatar = null;
    target.name = null;
    target.favoriteIcon = null;
    target.divider = null;
  }
}
