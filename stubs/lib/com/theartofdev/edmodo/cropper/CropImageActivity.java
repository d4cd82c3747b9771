/*
 * Stand-in for com.theartofdev.edmodo:android-image-cropper's CropImageActivity, a library that no
 * repository serves. Instead of an interactive crop window it takes the largest centred part of the
 * picked image that has the asked aspect ratio (the whole image when none was asked), writes it as
 * a JPEG into the cache directory and returns it in CropImage.ActivityResult, as the library does
 * when the user accepts the initial window.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CropImageActivity extends Activity {
    private static final Logger L = LoggerFactory.getLogger(CropImageActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        try {
            Bitmap picked = decode(source);
            Bitmap cropped = crop(picked, aspectX, aspectY);
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(source, Uri.fromFile(out))));
        } catch (IOException | RuntimeException e) {
            L.error("crop of " + source + " failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        try (InputStream stream = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = stream == null ? null : BitmapFactory.decodeStream(stream);
            if (bitmap == null) throw new IOException("not an image: " + source);
            return bitmap;
        }
    }

    /**
     * The largest centred rectangle of ratio aspectX:aspectY, e.g. 1:1 of a 400x300 image is its
     * middle 300x300.
     */
    static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) return bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }
}
