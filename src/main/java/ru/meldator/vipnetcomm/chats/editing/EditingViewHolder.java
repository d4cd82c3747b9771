/*
 * Fills the editing bar's description and preview from an EditingInfo. Voice messages show a fixed
 * title and the tinted mic icon. Other items with a preview path load that file through Glide,
 * center-cropped with rounded corners, showing a document icon while loading or on error. Items
 * without a path hide the preview.
 */
package ru.meldator.vipnetcomm.chats.editing;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.util.MessageSpanSetter;

public class EditingViewHolder {
  @BindView(R.id.preview) ImageView preview;
  @BindView(R.id.description) TextView description;
  @BindColor(R.color.c_icon_on_background_lite) int micTintColor;
  @BindDimen(R.dimen.preview_image_corner_radius) int previewRadius;
  @BindDrawable(R.drawable.ic_mic) Drawable iconMic;
  @BindString(R.string.audio_message_title) String voiceMessageTitle;

  public EditingViewHolder(View itemView) {
    ButterKnife.bind(this, itemView);
    // mutate gives this holder its own drawable state, so the tint doesn't spread to other
    // drawables loaded from the same resource.
    iconMic.mutate();
    iconMic.setTint(micTintColor);
  }

  public void bind(EditingInfo editingInfo) {
    String descriptionString = editingInfo.description;
    // For voice messages the fixed title replaces the description text, which would otherwise be
    // the file name.
    if (editingInfo.type == EditingInfo.Type.AUDIO) {
      descriptionString = voiceMessageTitle;
    }
    description.setText(MessageSpanSetter.getSpannable(description.getContext(), descriptionString));
    if (editingInfo.type == EditingInfo.Type.AUDIO) {
      preview.setVisibility(View.VISIBLE);
      // CENTER shows the mic icon at its own size without scaling.
      preview.setScaleType(ImageView.ScaleType.CENTER);
      preview.setImageDrawable(iconMic);
    } else if (editingInfo.previewPath != null) {
      preview.setVisibility(View.VISIBLE);
      // FIT_CENTER frames the placeholder and error icon; the loaded image itself is cropped by
      // the CenterCrop transform.
      preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
      Glide.with(preview)
          .load(new File(editingInfo.previewPath))
          .placeholder(R.drawable.ic_document)
          .error(R.drawable.ic_document)
          .apply(new RequestOptions().transform(
              new CenterCrop(),
              new RoundedCorners(previewRadius)
          ))
          .into(preview);
    } else {
      // Reached for text messages, whose preview path is null.
      preview.setVisibility(View.GONE);
    }
  }
}
