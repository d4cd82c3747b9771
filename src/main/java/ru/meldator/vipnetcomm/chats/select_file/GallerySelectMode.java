/*
 * Gallery option of the file-selection menu: a tap opens a pick screen for images and videos that
 * allows more than one selection. The result comes back to the activity under requestCode. If no
 * app can handle the intent, a short toast is shown instead of crashing.
 */
package ru.meldator.vipnetcomm.chats.select_file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import ru.meldator.vipnetcomm.R;

public class GallerySelectMode extends SelectFileMode {

    public GallerySelectMode(Activity activity, int requestCode, ClickNotifier clickNotifier) {
        super(activity, requestCode, clickNotifier);
    }

    @Override
    protected void onClick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/* video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.select_upload_file_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_menu_galery;
    }

    @Override
    protected int getTextRes() {
        return R.string.popup_menu_galery;
    }

}
