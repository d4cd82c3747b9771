/*
 * Connects a ContactMenuDialog to its inflated layout. The constructor finds the three action
 * views and the favorite label by id in the given root view and assigns them to the dialog, and
 * unbind sets them back to null.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class ContactMenuDialog_ViewBinding implements Unbinder {
  private ContactMenuDialog target;

  public ContactMenuDialog_ViewBinding(ContactMenuDialog target, View source) {
    this.target = target;

    // Each lookup throws if its id is not in the layout, so a missing view fails at bind time
    // rather than on first use.
    target.actionCall = Utils.findRequiredView(source, R.id.action_call, "field 'actionCall'");
    target.actionMessage = Utils.findRequiredView(source, R.id.action_message, "field 'actionMessage'");
    target.actionFavorite = Utils.findRequiredView(source, R.id.action_favorite, "field 'actionFavorite'");
    target.favoriteActionText = Utils.findRequiredViewAsType(source, R.id.action_favorite_text, "field 'favoriteActionText'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactMenuDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionCall = null;
    target.actionMessage = null;
    target.actionFavorite = null;
    target.favoriteActionText = null;
  }
}
