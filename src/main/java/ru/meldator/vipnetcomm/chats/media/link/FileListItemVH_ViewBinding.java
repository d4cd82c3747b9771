/*
 * Binds a FileListItemVH holder to its item layout. The constructor finds four required TextViews
 * by id in the given root view, writes them into the holder and stores the selection colour
 * resolved from that view's context. unbind later drops the view references.
 */
package ru.meldator.vipnetcomm.chats.media.link;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public final class FileListItemVH_ViewBinding implements Unbinder {
  private FileListItemVH target;

  public FileListItemVH_ViewBinding(FileListItemVH target, View source) {
    this.target = target;

    target.messageText = Utils.findRequiredViewAsType(source, R.id.messageText, "field 'messageText'", TextView.class);
    target.link = Utils.findRequiredViewAsType(source, R.id.link, "field 'link'", TextView.class);
    target.host = Utils.findRequiredViewAsType(source, R.id.host, "field 'host'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);

    Context context = source.getContext();
    target.selectedColor = ContextCompat.getColor(context, R.color.c_selected_list_item);
  }

  @Override
  public void unbind() {
    FileListItemVH target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageText = null;
    target.link = null;
    target.host = null;
    target.time = null;
  }
}
