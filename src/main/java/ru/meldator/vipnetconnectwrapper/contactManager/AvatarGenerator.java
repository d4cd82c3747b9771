/*
 * Turns an image file into a square JPEG avatar and returns the saved path, or null on failure. It
 * first reads only the image dimensions to choose a decode subsample, then decodes at that reduced
 * size. Next it center-crops to a square, applies the EXIF rotation and scales down to a target
 * side taken from the avatar type and the screen. The result is written to a temp directory under
 * the app's external files directory.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Генератор аватарок
 */
class AvatarGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(AvatarGenerator.class.getSimpleName());

    private static final String TEMP_DIR = ".avatars_temp";
    private static final int BITMAP_COMPRESS_QUALITY = 95;

    /**
     * Генерация аватарки
     * @param context контекст
     * @param src путь к файлу
     * @param avatarType тип аватарки
     * @return путь к файлу с аватаркой или null, в случае ошибки
     */
    static String generateAvatar(Context context, String src, AvatarType avatarType){
        LOG.debug("generateAvatar({}, {})", src, avatarType);

        // Минимальный размах изображения
        int minimalSize;

        // Сначала загрузим картинку с прореживанием, а затем масштабируем её точно
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            minimalSize = getPreferSize(context, avatarType);

            // For example, a 2000x1500 image with a 270 px target gives 1500/270 = 5. The decoder
            // rounds this down to a power of two, 4, yielding 500x375. An image smaller than the
            // target gives 0, which the decoder treats as 1.
            int sample_size = Math.min(options.outWidth, options.outHeight) / minimalSize;

            options = new BitmapFactory.Options();
            options.inSampleSize = sample_size;

            Bitmap original = BitmapFactory.decodeFile(src, options);
            // decodeFile returns null when the file cannot be decoded as an image.
            if (original == null) {
                return null;
            }

            // Теперь подровняем сторону до желанного минимального размаха, подрежем если что ещё.
            Bitmap resizedIfNeeded = resizeAndCropBitmap(original, minimalSize, getExifOrientation(src));
            // createBitmap can return the source itself when no crop or transform is needed.
            // Recycling it in that case would destroy the result.
            if (original != resizedIfNeeded) {
                original.recycle();
            }
            String path = saveBitmapAsJpeg(resizedIfNeeded, context.getExternalFilesDir(null) + File.separator + TEMP_DIR);
            // Recycled whether or not the save succeeded; the caller receives only the path.
            resizedIfNeeded.recycle();
            return path;
        }
    }

    /**
     * Only the three rotation values produce a rotation. Any other orientation, including mirrored
     * ones or an unreadable file, yields the identity matrix.
     */
    private static Matrix getExifOrientation(String path) {
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException ignored) {
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
        }
        return matrix;
    }

    private static int getPreferSize(Context context, AvatarType avatarType) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // NORMAL uses the full screen width in pixels. Otherwise dp are converted with density, so
        // PREVIEW at 90 dp and density 3.0 gives 270 px.
        return avatarType.sizeInDp == -1
                ? metrics.widthPixels
                : Math.round(avatarType.sizeInDp * metrics.density);
    }

    private static Bitmap resizeAndCropBitmap(Bitmap src, int dstSize, Matrix transformMatrix) {
        LOG.debug("resizeAndCropBitmap. src({}x{}), dstSize = {}", src.getWidth(), src.getHeight(), dstSize);

        int left = 0;
        int right = 0;
        int width = src.getWidth();
        int height = src.getHeight();

        // Crops the longer side to a centered square. For 500x375, width becomes 375 and left =
        // 250 - 187 = 63. For portrait images, height becomes the width and right holds the
        // vertical offset passed as y.
        if (src.getWidth() != src.getHeight()) {
            if (src.getWidth() > src.getHeight()) {
                width = src.getHeight();
                left = src.getWidth() / 2 - width / 2;
            } else {
                height = src.getWidth();
                right = src.getHeight() / 2 - height / 2;
            }
        }

        // Only shrinks, never enlarges. With 375 and 270 the scale is 0.72, yielding 270 px.
        // postScale keeps the rotation already set in the matrix.
        if (width > dstSize) {
            float scale = (float) dstSize / width;
            transformMatrix.postScale(scale, scale);
        }

        // true enables filtering, which smooths the scaled output.
        Bitmap bitmap = Bitmap.createBitmap(src, left, right, width, height, transformMatrix, true);
        LOG.debug("generated bitmap({}x{})", bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /**
     * Save jpeg to storage
     *
     * @param bitmap - bitmap to save
     * @param path   - path to save file
     * @return absolute path of saved jpeg or null, if save has failed
     */
    private static String saveBitmapAsJpeg(Bitmap bitmap, String path) {
        File dir = new File(path);
        // Create dir
        if (!dir.exists() && !dir.mkdirs()) {
            LOG.error("failed to create dir : {}", dir.getAbsolutePath());
            return null;
        }
        // File to create
        final String pathToSave = path + File.separator + bitmap.hashCode() + ".jpg";
        // Compress bitmap to jpeg
        try (FileOutputStream fileOutputStream = new FileOutputStream(pathToSave)) {
            // Quality 95 out of 100. The try-with-resources block closes the stream on every path,
            // including the early return.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESS_QUALITY, fileOutputStream)) {
                LOG.error("failed to compress bitmap to jpeg : {}",pathToSave);
                return null;
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(),e);
            return null;
        }
        return pathToSave;
    }
}
