/*
 * Connects an EditingViewHolder to its layout. It finds the preview and description views under
 * the given view, and loads mic tint color, corner radius in pixels, mic drawable and voice title
 * from its resources. unbind clears only the two view fields, and a second call throws.
 */
package ru.meldator.vipnetcomm.chats.editing;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class EditingViewHolder_ViewBinding implements Unbinder {
  private EditingViewHolder target;

  public EditingViewHolder_ViewBinding(EditingViewHolder target, View source) {
    this.target = target;

    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.micTintColor = ContextCompat.getColor(context, R.color.c_icon_on_background_lite);
    target.previewRadius = res.getDimensionPixelSize(R.dimen.preview_image_corner_radius);
    // The holder's constructor mutates and tints this drawable right after binding, so the
    // resource must resolve here.
    target.iconMic = ContextCompat.getDrawable(context, R.drawable.ic_mic);
    target.voiceMessageTitle = res.getString(R.string.audio_message_title);
  }

  @Override
  public void unbind() {
    EditingViewHolder target = this.target;
    // target is nulled on the first call, which makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.description = null;
  }
}
