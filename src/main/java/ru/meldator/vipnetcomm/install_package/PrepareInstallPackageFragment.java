/*
 * Fragment that shows a progress layout while it turns a package path or URI into a URI the system
 * installer can read, then starts an ACTION_VIEW intent with the package MIME type and removes
 * itself. The work runs on the io scheduler and the result arrives on the main thread. The prepare
 * disposable ties that work to the fragment's lifetime. Below API 24 the source is copied into a
 * folder under the external files dir and passed as a file URI. From API 24 on, a path goes
 * through FileProviderHelper and a given URI is used as is.
 */
package ru.meldator.vipnetcomm.install_package;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.FileProviderHelper;

/**
 * Запуск установки нового пакета
 * До версии 7.0 (API 24) файл из data-папки приложения копируется во внешнее хранилище,
 * начиная с версии 7.0 используется uri типа content://...
 */
public class PrepareInstallPackageFragment extends Fragment {

    private static final Logger L = LoggerFactory.getLogger(PrepareInstallPackageFragment.class.getSimpleName());
    private static final String PACKAGE_MIME_TYPE = "application/vnd.android.package-archive";

    private static final String ARG_KEY_PACKAGE_PATH = "package_path";
    private static final String ARG_KEY_PACKAGE_URI = "package_uri";
    private static final String EXTERNAL_COPY_DIR_NAME = "packages_to_install";

    /**
     * Created in onCreate and disposed in onDestroy, so the result callbacks do not run after the
     * fragment is destroyed.
     */
    private Disposable prepare;

    /**
     * Sets only the path argument, so the uri read in onCreate is null and the path branch is
     * taken.
     */
    public static Fragment create(String path) {
        L.debug("create : {}", path);
        Fragment fragment = new PrepareInstallPackageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_PACKAGE_PATH, path);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets only the URI argument. A non-null URI always wins over the path in onCreate.
     */
    public static Fragment create(Uri uri) {
        L.debug("create : {}", uri);
        Fragment fragment = new PrepareInstallPackageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_KEY_PACKAGE_URI, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx = getContext();
        // Defaults to empty when the fragment was built from a URI. It is used only when uri is
        // null.
        final String path = getArguments().getString(ARG_KEY_PACKAGE_PATH, "");
        final Uri uri = getArguments().getParcelable(ARG_KEY_PACKAGE_URI);

        // Path with API below 24: the file is copied only if it lies inside the app's files dir.
        // Path with API 24+: a content URI from FileProviderHelper. URI with API below 24: always
        // copied. URI with API 24+: passed through unchanged.
        prepare = Single.fromCallable(() -> {
            Uri localUri;
            if (uri == null) {
                File file = new File(path);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    localUri = Uri.fromFile(copyToExternalStorageInRequired(ctx, file));
                } else {
                    localUri = FileProviderHelper.getUri(ctx, file);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    localUri = Uri.fromFile(copyToExternalStorage(ctx, uri));
                } else {
                    localUri = uri;
                }
            }
            return localUri;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri1 -> {
                    // The fragment may have been detached while the work ran. Without this check,
                    // getString and startActivity would fail on a detached fragment.
                    if (isAdded()) {
                        L.debug("uri to install : {}", uri1);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri1, PACKAGE_MIME_TYPE);
                        // Lets the installer, which is another app, read the content URI handed to
                        // it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed app handles this data and MIME type.
                            Toast.makeText(ctx, getString(R.string.open_upload_file_error), Toast.LENGTH_SHORT).show();
                        } catch (Throwable throwable) {
                            L.error(throwable.toString(), throwable);
                        } finally {
                            // The fragment removes itself whether or not the installer started.
                            finish();
                        }
                    }
                }, throwable -> {
                    // Any error thrown while preparing the URI ends here, for example an
                    // IOException from copying or the directory-creation failure.
                    L.error(throwable.toString(), throwable);
                    Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                    finish();
                });
    }

    @Override
    public void onDestroy() {
        // Stops the pending preparation or callback if the fragment goes away first.
        prepare.dispose();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Shown only while the URI is being prepared. The fragment removes itself afterwards.
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    /**
     * Если файл нужно скопировать, то он будет скопирован во внешнее хранилище
     */
    private File copyToExternalStorageInRequired(Context context, File file) throws IOException {
        L.debug("file : {}", file.getAbsolutePath());
        String internalFolderPath = context.getFilesDir().getAbsolutePath();
        // A file outside getFilesDir(), such as one in public storage, is returned unchanged. Only
        // a file under the private files dir is copied, because there it could not be read through
        // a file URI.
        if (!file.getAbsolutePath().startsWith(internalFolderPath)) {
            L.debug("not required to copy");
            return file;
        }
        return copyToExternalStorage(context, Uri.fromFile(file));
    }

    /**
     * Файл скопируется во внешнее хранилище
     */
    private File copyToExternalStorage(Context context, Uri uri) throws IOException {
        // Deletes copies from earlier runs first, so old packages do not pile up in the copy
        // folder.
        removeFilesInLocalStorage(context);

        File dir = new File(context.getExternalFilesDir(null), EXTERNAL_COPY_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("Unable to create dir: " + dir.getAbsolutePath());
        }

        int index = uri.toString().lastIndexOf('/');
        String fileName = index != -1
                ? uri.toString().substring(index)
                : "" + System.currentTimeMillis();
        File newFile = new File(dir, fileName);

        // copy file to local folder
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(newFile)) {
            // Copies in 1 KB chunks until read returns -1. Try-with-resources closes both streams
            // even if the copy fails part-way.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
        }
        L.debug("copy to local storage completed, file : {}", newFile.getAbsolutePath());
        return newFile;
    }

    /**
     * Deletes only regular files in the copy folder, so subfolders stay. If the folder is missing,
     * nothing is done.
     */
    private void removeFilesInLocalStorage(Context context) {
        L.debug("remove old files from storage");
        File dir = new File(context.getExternalFilesDir(null), EXTERNAL_COPY_DIR_NAME);
        if (!dir.exists()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                L.debug("delete {} : {}", file, file.delete() ? "success" : "fail");
            }
        }
    }

    private void finish() {
        // commitAllowingStateLoss lets the removal go through even when the callback arrives after
        // the host saved its state, which commit() would reject with an IllegalStateException.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

}
