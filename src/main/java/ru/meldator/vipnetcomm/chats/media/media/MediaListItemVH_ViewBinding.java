/*
 * Binds a MediaListItemVH holder to its item layout: the constructor fills the preview, checkbox
 * and play-icon fields from the root view, and unbind clears them once.
 */
package ru.meldator.vipnetcomm.chats.media.media;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public final class MediaListItemVH_ViewBinding implements Unbinder {
  private MediaListItemVH target;

  public MediaListItemVH_ViewBinding(MediaListItemVH target, View source) {
    this.target = target;

    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    // Unlike the preview, the checkbox and play icon are not cast, so any view type under these
    // ids is accepted; a missing id still throws.
    target.checkbox = Utils.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    target.playIcon = Utils.findRequiredView(source, R.id.playIcon, "field 'playIcon'");
  }

  @Override
  public void unbind() {
    MediaListItemVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.checkbox = null;
    target.playIcon = null;
  }
}
