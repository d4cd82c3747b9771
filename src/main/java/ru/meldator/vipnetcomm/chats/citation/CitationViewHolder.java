/*
 * Fills a citation layout from a CitationInfo in one of three ways. The removed-from-history
 * instance hides the sender and the preview. A removed message shows the sender with an italic
 * deleted hint. A normal one shows the sender, the formatted text and an optional preview. The
 * same views are reused across binds, so each branch resets the visibility, text and hint it
 * relies on. The sender's name colour comes from AvatarColorizer, keyed by the contact id, and
 * turns white when the view is selected.
 */
package ru.meldator.vipnetcomm.chats.citation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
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
import ru.meldator.vipnetcomm.ui_common.view.AvatarColorizer;
import ru.meldator.vipnetcomm.util.MessageSpanSetter;

public class CitationViewHolder {

    @BindDimen(R.dimen.preview_image_corner_radius)
    int previewRadius;
    @BindView(R.id.contact_name)
    TextView contactName;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.preview)
    ImageView preview;
    @BindDrawable(R.drawable.ic_mic)
    Drawable iconMic;
    @BindColor(R.color.c_icon_on_background_lite)
    int micTintColor;
    @BindString(R.string.message_deleted)
    String deletedMessage;
    @BindString(R.string.citation_removed_from_history)
    String citationRemovedFromHistory;
    @BindString(R.string.audio_message_title)
    String voiceMessageTitle;

    /**
     * The mic drawable is mutated before tinting, so the tint stays on this copy instead of the
     * state shared with other users of the resource.
     */
    public CitationViewHolder(View citationViewRoot) {
        ButterKnife.bind(this, citationViewRoot);
        iconMic.mutate();
        iconMic.setTint(micTintColor);
    }

    public void bind(CitationInfo citationInfo) {
        if (citationInfo == CitationInfo.REMOVED_FROM_HISTORY) {
            preview.setVisibility(View.GONE);
            contactName.setVisibility(View.GONE);
            // The text is cleared so the italic hint shows in its place, and requestLayout follows
            // the hint change.
            description.setText(null);
            description.setHint(Html.fromHtml("<i>" + citationRemovedFromHistory + "</i>"));
            description.requestLayout();
        } else if (citationInfo.isRemovedMarked) {
            preview.setVisibility(View.GONE);
            contactName.setVisibility(View.VISIBLE);
            contactName.setTextColor(getNameTextColor(citationInfo.contactId));
            contactName.setText(citationInfo.contactName);
            description.setText(null);
            description.setHint(Html.fromHtml("<i>" + deletedMessage + "</i>"));
            description.requestLayout();
        } else {
            contactName.setVisibility(View.VISIBLE);
            // Clears a hint left by an earlier removed-state bind, since this view may be reused.
            description.setHint(null);
            Context context = this.preview.getContext();
            contactName.setTextColor(getNameTextColor(citationInfo.contactId));
            contactName.setText(citationInfo.contactName);
            String descriptionValue = citationInfo.description;
            // Voice messages show the audio title rather than their stored caption or file name.
            if (citationInfo.type == CitationInfo.Type.AUDIO) {
                descriptionValue = voiceMessageTitle;
            }
            description.setText(MessageSpanSetter.getSpannable(context, descriptionValue));
            if (citationInfo.type == CitationInfo.Type.AUDIO) {
                preview.setVisibility(View.VISIBLE);
                preview.setScaleType(ImageView.ScaleType.CENTER);
                // Clearing pending Glide work first keeps an earlier image load from replacing the
                // mic icon after it is set.
                Glide.with(preview).clear(preview);
                preview.setImageDrawable(iconMic);
            } else if (citationInfo.previewPath != null) {
                preview.setVisibility(View.VISIBLE);
                // The file preview is cropped to the view and its corners are rounded by
                // previewRadius, with the document icon shown while loading and on failure.
                preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(preview)
                        .load(new File(citationInfo.previewPath))
                        .placeholder(R.drawable.ic_document)
                        .error(R.drawable.ic_document)
                        .apply(
                                new RequestOptions().transform(
                                        new CenterCrop(),
                                        new RoundedCorners(previewRadius)
                                )
                        )
                        .into(preview);
            } else {
                preview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a two-state colour list: white when selected, otherwise the colour AvatarColorizer
     * picks for the id's hex string. For example, id 255 is looked up as "ff".
     */
    private ColorStateList getNameTextColor(long contactId) {
        int nameTextColor = AvatarColorizer.with(contactName.getContext()).getColor(Long.toHexString(contactId));
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Color.WHITE,
                        nameTextColor
                }
        );
    }

}
