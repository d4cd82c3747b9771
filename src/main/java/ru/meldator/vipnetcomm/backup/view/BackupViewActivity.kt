/*
 * Opens a backup file that arrives as a URI in the launching intent. On an IO thread its content
 * is copied into a file in the app's external temp directory. On the main thread a
 * BackupDetailsFragment is then shown for that file's path. Choosing a backup in the fragment
 * starts RestoreActivity, and dismissing the fragment closes this activity. If copying fails, the
 * temp file is deleted in the background and the activity finishes.
 */
package ru.meldator.vipnetcomm.backup.view

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.application.AppWorkingDir
import ru.meldator.vipnetcomm.backup.BackupDetailsFragment
import ru.meldator.vipnetcomm.backup.perform_restore.RestoreActivity
import ru.meldator.vipnetcomm.ui_common.files.getFileInfo

/**
 * Предназначена для открытия файла резервной копии
 * */
class BackupViewActivity : AppCompatActivity(), BackupDetailsFragment.Callback {
    companion object {
        val L: Logger = LoggerFactory.getLogger(BackupViewActivity::class.java)
    }

    /**
     * Disposed in onDestroy, so the copy result is not delivered to a destroyed activity.
     */
    private var disposable: Disposable? = null

    /**
     * Written on the IO thread inside the callable and read by the error handler on another IO
     * thread.
     */
    @Volatile
    var tmpFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.progress_bar)

        val uri = intent.data
        L.debug("uri: $uri")

        if (uri == null) {
            finish()
            return
        }

        disposable = Single
            .fromCallable {
                val name = try {
                    contentResolver.getFileInfo(uri).name
                } catch (e: Exception) {
                    // Falls back to the URI's last segment, then to the current time in
                    // milliseconds as text.
                    uri.lastPathSegment ?: System.currentTimeMillis().toString()
                }
                // Берётся только имя файла, без каталогов
                val file = File(File(AppWorkingDir.getExternalTempDirPath(this)), File(name).name)
                // A file with the same name is replaced, so the copy always starts from an empty
                // file.
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                // Recorded before copying so the error handler can delete a partly written file.
                tmpFile = file

                // If no stream is returned, copying is skipped and the empty file is still shown.
                contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(file).use { output ->
                        L.debug("copy to $file ...")
                        input.copyTo(output)
                        L.debug("copy completed")
                    }
                }
                file
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { file ->
                    BackupDetailsFragment.create(file.absolutePath).also {
                        it.show(supportFragmentManager, null)
                    }
                }, { e ->
                    L.error(e.toString())
                    Schedulers.io().scheduleDirect {
                        try {
                            tmpFile?.delete()
                        } catch (e: Exception) {
                            L.error(e.toString(), e)
                        }
                    }
                    finish()
                }
            )
    }

    override fun onBackupFileSelected(path: String) {
        startActivity(RestoreActivity.intent(this, path))
    }

    /**
     * Closing the details leaves only the progress layout, so the activity ends too.
     */
    override fun onDismiss() {
        finish()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
