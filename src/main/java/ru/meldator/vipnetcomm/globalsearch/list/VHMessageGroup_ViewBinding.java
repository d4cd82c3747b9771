/*
 * Extends the message row binding: after the inherited view fields are bound, it also reads the
 * self-name alias string from the row's context resources into the group holder.
 */
package ru.meldator.vipnetcomm.globalsearch.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import ru.meldator.vipnetcomm.R;

public final class VHMessageGroup_ViewBinding extends VHMessage_ViewBinding {
  public VHMessageGroup_ViewBinding(VHMessageGroup target, View source) {
    super(target, source);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.selfNameAlias = res.getString(R.string.self_user_name_alias);
  }
}
