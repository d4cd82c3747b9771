/*
 * Camera option of the file-selection menu. It first asks for camera permission, then creates a
 * temporary .jpg file and reports that file's path to the listener. It then starts image capture
 * with a FileProvider URI as the output, so the photo is written into that file and the result
 * arrives under requestCode. Errors are logged and not rethrown.
 */
package ru.meldator.vipnetcomm.chats.select_file;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.AppWorkingDir;
import ru.meldator.vipnetcomm.call.CallPermissionsKt;
import ru.meldator.vipnetcomm.chats.FileProviderHelper;

public class PhotoSelectMode extends SelectFileMode {

    private static final Logger L = LoggerFactory.getLogger(PhotoSelectMode.class.getSimpleName());
    private final PhotoCapturePathListener listener;
    private final int permissionRequestCode;

    public PhotoSelectMode(Activity activity, int requestCode, int permissionRequestCode, ClickNotifier clickNotifier, PhotoCapturePathListener listener) {
        super(activity, requestCode, clickNotifier);
        this.listener = listener;
        this.permissionRequestCode = permissionRequestCode;
    }

    /**
     * Runs the capture flow directly, without the clickNotifier call that a tap on the view makes.
     */
    public void startCameraActivity() {
        onClick();
    }

    @Override
    protected void onClick() {
        // A true result ends the click here, before any temporary file is created or the camera is
        // started.
        if (CallPermissionsKt.requestCameraPermission(activity, permissionRequestCode)) {
            return;
        }

        try {

            File positionFile = AppWorkingDir.INSTANCE.createTempFile(activity, "image_capture_", ".jpg");
            // The path is handed over before the camera starts, so the caller already holds it
            // when the capture result comes back.
            listener.onPhotoCapturePathChanged(positionFile.getAbsolutePath());
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderHelper.getUri(activity, positionFile));
            activity.startActivityForResult(pictureIntent, requestCode);
        } catch (Throwable throwable) {
            L.error(throwable.getMessage(), throwable);
        }
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_menu_photo;
    }

    @Override
    protected int getTextRes() {
        return R.string.popup_menu_photo;
    }

    public interface PhotoCapturePathListener {

        void onPhotoCapturePathChanged(String path);


    }
}
