/*
 * Fills a FileViewHolder's view fields from the item layout and its color, dimension and string
 * fields from resources, and clears the view fields again on unbind. Each view lookup goes through
 * findRequiredView or findRequiredViewAsType, which fail when the id is absent or the view has
 * another type; the text argument names the field for that error. Resource fields keep their
 * values after unbind; only view references are set to null.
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

public class FileViewHolder_ViewBinding implements Unbinder {
  private FileViewHolder target;

  @UiThread
  public FileViewHolder_ViewBinding(FileViewHolder target, View source) {
    this.target = target;

    target.citationIcon = Utils.findRequiredView(source, R.id.citation_icon, "field 'citationIcon'");
    target.bubble = Utils.findRequiredView(source, R.id.bubble, "field 'bubble'");
    target.labelForwarded = Utils.findRequiredViewAsType(source, R.id.label_forwarded, "field 'labelForwarded'", TextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.actionButton, "field 'actionButton'", FileMessageButton.class);
    target.documentIcon = Utils.findRequiredViewAsType(source, R.id.documentIcon, "field 'documentIcon'", ImageView.class);
    target.documentName = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'documentName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'description'", TextView.class);
    target.sizeText = Utils.findRequiredViewAsType(source, R.id.size, "field 'sizeText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.info, "field 'statusText'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.msg_time, "field 'time'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.msg_indicator, "field 'indicator'", ImageView.class);
    target.citationView = Utils.findRequiredView(source, R.id.citation, "field 'citationView'");

    // Color and dimensions come from the inflated item's context, so its theme and configuration
    // apply.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.statusWarningColor = ContextCompat.getColor(context, R.color.c_error);
    target.verticalPadding = res.getDimensionPixelSize(R.dimen.msg_vertical_padding);
    target.verticalPaddingGrouped = res.getDimensionPixelSize(R.dimen.msg_vertical_padding_grouped);
    target.previewRadius = res.getDimensionPixelSize(R.dimen.preview_image_corner_radius);
    target.metricMB = res.getString(R.string.filesize_metric_mb);
    target.metricKB = res.getString(R.string.filesize_metric_kb);
    target.metricB = res.getString(R.string.filesize_metric_b);
    target.waitingText = res.getString(R.string.file_waiting);
    target.canceledText = res.getString(R.string.filetransfer_canceled);
    target.errorText = res.getString(R.string.filetransfer_error);
    target.messageEditedFormat = res.getString(R.string.message_edited_format);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileViewHolder target = this.target;
    // A second call throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.citationIcon = null;
    target.bubble = null;
    target.labelForwarded = null;
    target.actionButton = null;
    target.documentIcon = null;
    target.documentName = null;
    target.description = null;
    target.sizeText = null;
    target.statusText = null;
    target.time = null;
    target.indicator = null;
    target.citationView = null;
  }
}
