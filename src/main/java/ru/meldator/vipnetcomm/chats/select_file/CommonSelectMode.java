package ru.meldator.vipnetcomm.chats.select_file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import ru.meldator.vipnetcomm.R;

/**
 * Picks files of any type. A file manager that offers the multiple pick action answers with the
 * chosen paths in the "FILE" extra (a String[]), which SendFileActivity reads; otherwise the system
 * picker answers with content URIs.
 */
public class CommonSelectMode extends SelectFileMode {

    private static final String ACTION_PICK_DATA_MULTIPLE = "com.sec.android.app.myfiles.PICK_DATA_MULTIPLE";

    public CommonSelectMode(Activity activity, int requestCode, ClickNotifier clickNotifier) {
        super(activity, requestCode, clickNotifier);
    }

    @Override
    protected void onClick() {
        Intent intent = new Intent(ACTION_PICK_DATA_MULTIPLE);
        intent.putExtra("CONTENT_TYPE", "*/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.select_upload_file_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_file;
    }

    @Override
    protected int getTextRes() {
        return R.string.popup_menu_file;
    }

}
