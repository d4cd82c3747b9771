/*
 * Extends the base chat-row binding: after all shared views are bound, it resolves two colours
 * from the row's context into the P2P holder's normal and grey text colour fields.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.view_holders;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.meldator.vipnetcomm.R;

public final class ChatP2PVH_ViewBinding extends ChatVH_ViewBinding {
  public ChatP2PVH_ViewBinding(ChatP2PVH target, View source) {
    super(target, source);

    Context context = source.getContext();
    target.normalTextColor = ContextCompat.getColor(context, R.color.c_text_0);
    target.greyTextColor = ContextCompat.getColor(context, R.color.c_text_2);
  }
}
