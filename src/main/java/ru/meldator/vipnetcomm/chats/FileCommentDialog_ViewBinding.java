/*
 * Connects FileCommentDialog's view fields to the inflated layout and reads the preview corner
 * radius, then clears the view references on unbind so the dialog does not hold on to its old
 * layout.
 */
package ru.meldator.vipnetcomm.chats;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField;

public class FileCommentDialog_ViewBinding implements Unbinder {
    private FileCommentDialog target;

    public FileCommentDialog_ViewBinding(FileCommentDialog target, View source) {
        this.target = target;

        target.mainPreview = Utils.findRequiredViewAsType(source, R.id.main_preview, "field 'mainPreview'", ImageView.class);
        target.comment = Utils.findRequiredViewAsType(source, R.id.file_description, "field 'comment'", EditMessageField.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linear_layout, "field 'linearLayout'", LinearLayout.class);
        // The citation block is looked up as a plain View, since only its visibility and the
        // citation holder are used.
        target.citationView = Utils.findRequiredView(source, R.id.citation, "field 'citationView'");
        // Converted to whole pixels; being a primitive, it is left as it is on unbind.
        target.previewCornerRadius = source.getContext().getResources().getDimensionPixelSize(R.dimen.preview_image_corner_radius);
    }

    @Override
    public void unbind() {
        FileCommentDialog target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainPreview = null;
        target.comment = null;
        target.linearLayout = null;
        target.citationView = null;
    }
}
