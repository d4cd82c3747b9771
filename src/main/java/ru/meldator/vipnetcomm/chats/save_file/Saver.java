/*
 * Copies app files into shared storage, either an album folder under Pictures or the Downloads
 * folder, and picks the method by SDK level. On Android Q and later the work goes to SaverKt.
 * Earlier versions copy the bytes here with tryToSave into a public directory under a name that
 * does not clash, then register the copy with the media scanner or with DownloadManager. Each file
 * in the list is handled on its own: a failure is logged and the loop moves on to the next file.
 */
package ru.meldator.vipnetcomm.chats.save_file;

import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Saver {

    /**
     * Name of the album subfolder. Before Q it is created under Pictures, and on Q and later it is
     * passed to SaverKt.
     */
    public static final String ALBUM_DIR = "Connect";
    private static final Logger L = LoggerFactory.getLogger(Saver.class.getSimpleName());

    /**
     * Returns true if at least one file was saved, and false for an empty list or when every file
     * failed. Catching Throwable keeps one bad file from stopping the rest.
     */
    public static boolean saveMedia(Context context, List<FileForSave> files) {
        boolean saved = false;
        for (FileForSave fileForSave : files) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SaverKt.saveMedia(context, fileForSave, ALBUM_DIR);
                } else {
                    savePreQ(context, fileForSave);
                }
                // Reached only when the save call returned normally, and never reset afterwards,
                // so three failures and one success still give true.
                saved = true;
            } catch (Throwable throwable) {
                L.error(throwable.toString(), throwable);
            }
        }
        return saved;
    }

    /**
     * Same loop and result rule as saveMedia. Before Q no MIME check is made here, so any type can
     * go to Downloads.
     */
    public static boolean saveToDownloads(Context context, List<FileForSave> files) {

        boolean saved = false;
        for (FileForSave fileForSave : files) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SaverKt.saveToDownload(context, fileForSave);
                } else {
                    saveToDownloadPreQ(context, fileForSave);
                }
                saved = true;
            } catch (Throwable throwable) {
                L.error(throwable.toString(), throwable);
            }
        }
        return saved;
    }


    /**
     * Accepts only image/ and video/ types, and both land in Pictures/Connect. Any other type
     * throws, and saveMedia catches it and counts that file as failed.
     */
    private static void savePreQ(Context context, FileForSave fileForSave) throws Exception {

        // !!! Обратить внимание что множество методов помечены как deprecated для версии >= Build.VERSION_CODES.Q

        String publicDirType;
        if (fileForSave.mimeType.startsWith("image/") || fileForSave.mimeType.startsWith("video/")) {
            publicDirType = Environment.DIRECTORY_PICTURES;
        } else {
            throw new RuntimeException("Unsupported mime type : " + fileForSave.mimeType);
        }

        File publicDir = new File(Environment.getExternalStoragePublicDirectory(publicDirType), ALBUM_DIR);

        // The exists check comes first because mkdirs returns false for a directory that is
        // already there. Without it an existing album would be reported as an error.
        if (!publicDir.exists() && !publicDir.mkdirs()) {
            throw new RuntimeException("Unable to create dir : " + publicDir.getAbsolutePath());
        }

        // The name is resolved against the folder's current contents, so an existing file is never
        // overwritten.
        String fileNameForSave = getFileNameForSave(fileForSave.file.getName(), publicDir);
        File saveFile = new File(publicDir, fileNameForSave);

        tryToSave(fileForSave.file, saveFile);

        // Registers the new file so gallery apps can see it. The null callback means completion of
        // the scan is not reported.
        MediaScannerConnection.scanFile(context, new String[]{saveFile.getAbsolutePath()}, new String[]{fileForSave.mimeType}, null);

        L.debug("Saved file : {}, to : {}", fileForSave.file, saveFile);
    }

    private static void saveToDownloadPreQ(Context context, FileForSave fileForSave) throws Exception {
        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!publicDir.exists() && !publicDir.mkdirs()) {
            throw new RuntimeException("Unable to create dir : " + publicDir.getAbsolutePath());
        }

        String fileNameForSave = getFileNameForSave(fileForSave.file.getName(), publicDir);
        File saveFile = new File(publicDir, fileNameForSave);

        tryToSave(fileForSave.file, saveFile);

        // addCompletedDownload lists the copied file in the system Downloads UI. Its file name is
        // used as both title and description, it is marked not scannable, and the true argument
        // shows a notification.
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        //noinspection ConstantConditions
        downloadManager.addCompletedDownload(saveFile.getName(), saveFile.getName(), false, fileForSave.mimeType, saveFile.getAbsolutePath(), saveFile.length(), true);


        L.debug("Saved file : {}, to : {}", fileForSave.file, saveFile);
    }

    /**
     * Returns the original name if the directory has no entry with it. Otherwise it tries numbered
     * names starting at 2. For example, if photo.jpg and photo-2.jpg exist, the result is
     * photo-3.jpg. The loop ends because the listing is finite.
     */
    private static String getFileNameForSave(String origFileName, File saveDir) {

        List<String> filesName = Stream.of(saveDir.listFiles()).map(File::getName).toList();

        if (Stream.of(filesName).noneMatch(s -> s.equals(origFileName))) {
            // такого файла нет, так пусть и называется в процессе сохранения.
            return origFileName;
        }

        Pair<String, String> nameExt = getNameExt(origFileName);

        for (int i = 2; ; i++) {
            // With no extension no dot is added, so README becomes README-2.
            String newName = nameExt.first + "-" + i + (nameExt.second.isEmpty() ? "" : "." + nameExt.second);
            if (Stream.of(filesName).noneMatch(s -> s.equals(newName))) {
                return newName;
            }
        }
    }


    /**
     * Splits at the last dot, so a.tar.gz gives a.tar and gz. Because dotPosition must be above 0,
     * a name such as .nomedia keeps the whole string as its base and gets an empty extension.
     */
    private static Pair<String, String> getNameExt(String origFileName) {
        int dotPosition = origFileName.lastIndexOf('.');
        String ext = "";
        if (dotPosition > 0) {
            ext = origFileName.substring(dotPosition + 1);
            origFileName = origFileName.substring(0, dotPosition);
        }
        return Pair.create(origFileName, ext);
    }


    /**
     * Streams the source into the destination in 4096-byte chunks. Try-with-resources closes both
     * streams. Any error is logged and rethrown as a RuntimeException, which the public save loops
     * then catch.
     */
    private static void tryToSave(File source, File destination) throws Exception {
        try (OutputStream out = new FileOutputStream(destination); InputStream in = new FileInputStream(source)) {

            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Throwable throwable) {
            L.error(throwable.toString(), throwable);
            throw new RuntimeException(throwable);
        }


    }


    /**
     * Pairs a source file with its MIME type. The type picks the folder before Q and is passed to
     * the scanner or DownloadManager, and the file's name becomes the base of the saved name.
     */
    public static class FileForSave {

        public final File file;
        public final String mimeType;

        public FileForSave(File file, String mimeType) {
            this.file = file;
            this.mimeType = mimeType;
        }
    }

}
