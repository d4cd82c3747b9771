/*
 * Connects ImageViewHolder to its layout. The constructor locates each required child view by id,
 * with typed lookups for the preview, action button, text views and delivery icon. It then reads a
 * color, pixel dimensions, a placeholder drawable and strings from the source's resources. unbind
 * clears every view reference and drops the link to the holder, throwing if called twice.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileMessageButton;

public class ImageViewHolder_ViewBinding implements Unbinder {
  private ImageViewHolder target;

  @UiThread
  public ImageViewHolder_ViewBinding(ImageViewHolder target, View source) {
    this.target = target;

    // citationIcon, citationView, bounds, bubble and previewBg are looked up as plain views; each
    // lookup throws when its id is absent from the layout.
    target.citationIcon = Utils.findRequiredView(source, R.id.citation_icon, "field 'citationIcon'");
    target.citationView = Utils.findRequiredView(source, R.id.citation, "field 'citationView'");
    target.bounds = Utils.findRequiredView(source, R.id.bounds, "field 'bounds'");
    target.bubble = Utils.findRequiredView(source, R.id.bubble, "field 'bubble'");
    // The typed lookups also throw when the view under the id is not of the expected class, for
    // example a plain ImageView where RoundedCornersImageView is required.
    target.preview = Utils.findRequiredViewAsType(source, R.id.imagePreview, "field 'preview'", RoundedCornersImageView.class);
    target.previewBg = Utils.findRequiredView(source, R.id.imagePreviewBg, "field 'previewBg'");
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.actionButton, "field 'actionButton'", FileMessageButton.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.deliveryIcon = Utils.findRequiredViewAsType(source, R.id.deliveryIcon, "field 'deliveryIcon'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.labelForwarded = Utils.findRequiredViewAsType(source, R.id.label_forwarded, "field 'labelForwarded'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // ContextCompat.getColor resolves the color the same way on every API level, using the source
    // view's context.
    target.statusWarningColor = ContextCompat.getColor(context, R.color.c_error);
    // getDimensionPixelSize converts each dimension resource to whole pixels for the current
    // display density, so these fields hold pixels, not dp.
    target.verticalPadding = res.getDimensionPixelSize(R.dimen.msg_vertical_padding);
    target.verticalPaddingGrouped = res.getDimensionPixelSize(R.dimen.msg_vertical_padding_grouped);
    target.previewRadius = res.getDimensionPixelSize(R.dimen.preview_image_corner_radius);
    target.previewMinHeight = res.getDimensionPixelSize(R.dimen.preview_min_height);
    target.previewPlaceHolder = ContextCompat.getDrawable(context, R.drawable.preview_placeholder);
    target.messageEditedFormat = res.getString(R.string.message_edited_format);
    target.infoWaiting = res.getString(R.string.file_waiting);
    target.infoCanceled = res.getString(R.string.filetransfer_canceled);
    target.infoError = res.getString(R.string.filetransfer_error);
    target.metricMB = res.getString(R.string.filesize_metric_mb);
    target.metricKB = res.getString(R.string.filesize_metric_kb);
    target.metricB = res.getString(R.string.filesize_metric_b);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the color, sizes, placeholder drawable and strings stay on
    // the holder.
    target.citationIcon = null;
    target.citationView = null;
    target.bounds = null;
    target.bubble = null;
    target.preview = null;
    target.previewBg = null;
    target.actionButton = null;
    target.comment = null;
    target.info = null;
    target.deliveryIcon = null;
    target.time = null;
    target.labelForwarded = null;
  }
}
