/*
 * Connects a CitationViewHolder to its layout. It finds the preview image, contact name and
 * description views under the source view, and fills the holder's resource fields from that view's
 * context: mic tint color, corner radius in pixels, mic drawable and three display strings. unbind
 * releases only the three view references and leaves the resource values in place.
 */
package ru.meldator.vipnetcomm.chats.citation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class CitationViewHolder_ViewBinding implements Unbinder {
  private CitationViewHolder target;

  public CitationViewHolder_ViewBinding(CitationViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another class, and the
    // quoted text names the field in that failure.
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.micTintColor = ContextCompat.getColor(context, R.color.c_icon_on_background_lite);
    // getDimensionPixelSize converts the dimension into whole pixels, the form Glide's
    // RoundedCorners transform takes.
    target.previewRadius = res.getDimensionPixelSize(R.dimen.preview_image_corner_radius);
    target.iconMic = ContextCompat.getDrawable(context, R.drawable.ic_mic);
    target.citationRemovedFromHistory = res.getString(R.string.citation_removed_from_history);
    target.deletedMessage = res.getString(R.string.message_deleted);
    target.voiceMessageTitle = res.getString(R.string.audio_message_title);
  }

  @Override
  public void unbind() {
    CitationViewHolder target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of silently clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.contactName = null;
    target.description = null;
  }
}
