/*
 * Lets the user browse external storage from its root and return an absolute path under EXTRA_PATH
 * with RESULT_OK. In FILE mode the path is a chosen backup file; in DIRECTORY mode it is a
 * writable directory. updateView is the central step: it checks storage access, lists currentPath
 * off the main thread and hands the sorted items to the adapter. Directory taps and back presses
 * change currentPath and call updateView again. Tapping a regular file opens
 * BackupDetailsFragment, whose onBackupFileSelected callback finishes with the result, and
 * currentPath survives recreation through the saved-state bundle.
 */
package ru.meldator.vipnetcomm.backup.file_chooser

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileFilter
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.backup.BackupDetailsFragment
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.databinding.ActivityFileChooserBinding
import ru.meldator.vipnetcomm.databinding.FileChooserItemDirectoryBinding
import ru.meldator.vipnetcomm.databinding.FileChooserItemRegularFileBinding

/**
 * Экран выбора файла резервной копии или каталога для её сохранения
 */

class FileChooserActivity : BaseActivity(), BackupDetailsFragment.Callback {

    private lateinit var binding: ActivityFileChooserBinding
    private lateinit var mode: Mode
    private val rootPath: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Holds the pending listing so that a newer listing or onDestroy can cancel it.
     */
    private var updateDisposable: Disposable? = null

    /**
     * Absolute path of the directory on screen; it starts at rootPath and changes only through
     * directory taps and back presses.
     */
    internal lateinit var currentPath: String

    enum class Mode { FILE, DIRECTORY }

    /**
     * The ordinals serve as RecyclerView view types, and onCreateViewHolder maps them back through
     * values().
     */
    internal enum class FileItemType { REGULAR, DIRECTORY }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFileChooserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The mode arrives as an ordinal from intent(); a missing extra gives ordinal 0, which is
        // FILE.
        mode = Mode.values()[intent.getIntExtra(KEY_MODE, 0)]

        initToolbar(binding.toolbar)
        supportActionBar!!.setTitle(getString(when (mode) {
            Mode.FILE -> R.string.title_select_file
            Mode.DIRECTORY -> R.string.title_select_directory
        }))

        // After recreation the last shown directory is restored; on a fresh start listing begins
        // at the storage root.
        currentPath = savedInstanceState?.getString(STATE_KEY_PATH) ?: rootPath

        binding.fileListView.adapter = adapter
        binding.fileListView.layoutManager = LinearLayoutManager(this)

        // The button exists only in DIRECTORY mode, where it returns the directory now shown; in
        // FILE mode the result comes from onBackupFileSelected instead.
        binding.startBackupButton.visibility =
            if (mode == Mode.DIRECTORY) {
                binding.startBackupButton.setOnClickListener {
                    val intent = Intent().putExtra(EXTRA_PATH, currentPath)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                View.VISIBLE
            } else View.GONE

        updateView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_KEY_PATH, currentPath)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        updateDisposable?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // At the root, back closes the screen without setting a result; elsewhere it moves up one
        // level, so rootPath/a/b becomes rootPath/a, and a null parent falls back to the root.
        if (rootPath == currentPath) {
            super.onBackPressed()
        } else {
            currentPath = File(currentPath).parent ?: rootPath
            updateView()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_WRITE_PERMISSION) {
            // An empty result means the request was cancelled
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) updateView()
            else finish()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The SDK check guards isExternalStorageManager, which exists only from Android 11;
        // resultCode is not consulted, and access is checked again directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && requestCode == REQUEST_CODE_SETTINGS_ALL_FILES
        ) {
            if (Environment.isExternalStorageManager()) updateView()
            else finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called by BackupDetailsFragment for the file it was created with; the file's path becomes
     * the screen's result.
     */
    override fun onBackupFileSelected(path: String) {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PATH, path))
        finish()
    }

    internal fun updateView() {
        val currentFile = File(currentPath)
        // Cancelling first keeps a slow listing of the previous directory from overwriting the
        // items of the new one.
        updateDisposable?.dispose()

        // Without storage permission, nothing is listed. onRequestPermissionsResult calls
        // updateView again once permission is granted, or closes the screen if it is refused.
        // From Android 11 the legacy permission gives no such access: all-files access is asked
        // for in the settings, and onActivityResult goes on the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")),
                    REQUEST_CODE_SETTINGS_ALL_FILES
                )
                return
            }
        } else if (checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_WRITE_PERMISSION
            )
            return
        }

        // Listing runs on the io scheduler, and in DIRECTORY mode the FileFilter keeps only
        // directories. A null from listFiles becomes an empty array, so the list simply empties.
        // Errors are only logged, and the adapter keeps its previous items.
        updateDisposable = Single
            .fromCallable { currentFile.listFiles(FileFilter { file ->
                when (mode) {
                    Mode.FILE -> true
                    Mode.DIRECTORY -> file.isDirectory
                }
            }) ?: emptyArray() }
            .subscribeOn(Schedulers.io())
            .map { it.asSequence()
                .filter { it.canRead() && !it.isHidden &&
                        (mode == Mode.FILE || it.canWrite()) }
                .sortedWith { left, right -> when {
                    // Earlier, hidden and unreadable entries are dropped, and in DIRECTORY mode
                    // unwritable ones too. Directories then sort before files, and names compare
                    // case-sensitively, so "Zeta" comes before "alpha".
                    left.isDirectory && right.isFile -> -1
                    left.isFile && right.isDirectory -> 1
                    else -> left.name.compareTo(right.name)
                } }
                .map { when {
                    // Size and modification time are read here on the io thread, so binding a row
                    // never touches the disk.
                    it.isDirectory -> DirectoryItem(it.name, it.absolutePath)
                    else -> RegularFileItem(it.name, it.absolutePath, it.length(), it.lastModified())
                } }
                .toList() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.items = it; binding.fileListView.animate().alpha(1f) },
                       { L.error(it.toString(), it) })

        // The path label is set at once, before the listing arrives.
        updatePathLabel()
    }

    private val adapter = object : RecyclerView.Adapter<FileVH<out FileItem>>() {
        // Every assignment replaces the whole list and redraws every row.
        var items = emptyList<FileItem>()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is RegularFileItem -> FileItemType.REGULAR.ordinal
                is DirectoryItem -> FileItemType.DIRECTORY.ordinal
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileVH<out FileItem> =
            when (FileItemType.values()[viewType]) {
                // Tapping a regular file shows its details dialog, which can then call
                // onBackupFileSelected.
                FileItemType.REGULAR -> RegularFileVH(
                    FileChooserItemRegularFileBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ),
                    { BackupDetailsFragment.create(it.path).show(supportFragmentManager, null) }
                )
                FileItemType.DIRECTORY -> DirectoryVH(
                    FileChooserItemDirectoryBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ),
                    {
                        // Tapping a directory descends into it and relists.
                        currentPath = it.path
                        updateView()
                    }
                )
            }

        override fun onBindViewHolder(holder: FileVH<out FileItem>, position: Int) {
            val item = items[position]

            // Holder and item are checked in pairs; if their types disagree, the holder is left
            // unbound.
            if (holder is RegularFileVH && item is RegularFileItem)
                holder.bind(item)
            else if (holder is DirectoryVH && item is DirectoryItem)
                holder.bind(item)
        }
    }

    private fun updatePathLabel() {
        // Only the part below the root is shown, and empty pieces are dropped. For example,
        // rootPath + "/Backups/old" gives ["Backups", "old"], and the label reads as the storage
        // name, then " > Backups > old". At the root, only the storage name is shown.
        val names = currentPath.removePrefix(rootPath).split(File.separatorChar)
            .filter { it.isNotEmpty() }

        val lastLabelText = getString(R.string.storage_label)
        binding.pathLabel.text = SpannableStringBuilder(lastLabelText).apply {
            // Only the storage name is coloured; the appended path segments keep the default text
            // colour.
            setSpan(
                ForegroundColorSpan(getColor(R.color.c_text_2)),
                0, lastLabelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            names.forEach {
                append(" > ")
                append(it)
            }
        }
    }

    companion object {

        /**
         * Public, because the caller reads the selected path from the result intent under this
         * key.
         */
        const val EXTRA_PATH = "key_extra_selected_path"
        private const val KEY_MODE = "key_mode"
        private const val STATE_KEY_PATH = "state_path"
        /**
         * Two separate codes let onRequestPermissionsResult and onActivityResult tell the two
         * access requests apart from other requests.
         */
        private const val REQUEST_CODE_WRITE_PERMISSION = 13668
        private const val REQUEST_CODE_SETTINGS_ALL_FILES = 13669

        internal val L = LoggerFactory.getLogger(FileChooserActivity::class.java.simpleName)!!

        /**
         * Builds the intent that starts this screen; the mode travels as its ordinal and is read
         * back in onCreate.
         */
        fun intent(context: Context, mode: Mode) =
            Intent(context, FileChooserActivity::class.java).putExtra(KEY_MODE, mode.ordinal)
    }
}
