/*
 * Binds a file attachment row and opens the file when it is tapped. bind first sets up the shared
 * name, time and selection state, then loads the rounded preview and shows the size text. A tap
 * goes to the SelectionController first. Only when the controller leaves the click unconsumed is
 * the file opened. Android package archives open an install fragment on top of the hosting
 * activity, and any other type gets an ACTION_VIEW chooser.
 */
package ru.meldator.vipnetcomm.chats.media.files

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.io.File

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.FileProviderHelper
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getSizeText
import ru.meldator.vipnetcomm.databinding.MediaFileListItemBinding
import ru.meldator.vipnetcomm.install_package.PrepareInstallPackageFragment

class FileListItemVH(binding: MediaFileListItemBinding,
                     selectionController: SelectionController
) : ListItemVH<FileListItem>(binding, selectionController) {
    /**
     * This is the corner radius in pixels, and the preview transformation uses it.
     */
    private val previewCornerRadius = itemView.context.resources.getDimensionPixelSize(R.dimen.preview_image_corner_radius)

    /**
     * These unit labels are read once per holder and passed to getSizeText for every bind.
     */
    private val metricMB = itemView.context.getString(R.string.filesize_metric_mb)
    private val metricKB = itemView.context.getString(R.string.filesize_metric_kb)
    private val metricB = itemView.context.getString(R.string.filesize_metric_b)

    override fun bind(item: FileListItem) {
        super.bind(item)
        // If the preview file cannot be loaded, the document icon is shown instead, and it also
        // stands as the placeholder while the preview loads.
        Glide.with(binding.icon)
            .load(File(item.previewPath))
            .placeholder(R.drawable.ic_document)
            .error(R.drawable.ic_document)
            .apply(RequestOptions()
                .transform(CenterCrop(), RoundedCorners(previewCornerRadius)))
            .into(binding.icon)
        binding.description.setText(getSizeText(item.fileSize, metricMB, metricKB, metricB))
        // The listener is replaced on every bind, so a recycled holder opens the item it currently
        // shows.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When the selection controller consumes the tap, the file is not opened.
                if (!selectionController.consumeClick(item)) {
                    openFile(itemView.context, item.filePath, item.mimeType)
                }
            }
        })
    }

    private fun openFile(context: Context, filePath: String, mimeType: String) {
        L.debug("open file, path: {}, mime type: {}", filePath, mimeType)

        // An empty path leaves nothing to open, so the user only sees a toast.
        if (filePath.isEmpty()) {
            Toast.makeText(context, R.string.filetransfer_open_error_message, Toast.LENGTH_SHORT).show()
            return
        }

        val file = File(filePath)
        // These file checks are logged for diagnostics only.
        L.debug("on open file: exists={}, isFile={}, canRead={}", file.exists(), file.isFile, file.canRead())
        // APK files go to the install flow instead of an external viewer
        if (mimeType == ("application/vnd.android.package-archive")) {
            // When the context is not a FragmentActivity, the safe-call chain ends without adding
            // anything. commitAllowingStateLoss lets the commit happen even after the activity
            // state has been saved.
            val fragment = PrepareInstallPackageFragment.create(filePath)
            (context as? FragmentActivity)
                ?.supportFragmentManager
                ?.beginTransaction()
                ?.add(android.R.id.content, fragment)
                ?.commitAllowingStateLoss()
        } else {
            val uri = FileProviderHelper.getUri(context, file)
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, mimeType)
                // The read grant lets the chosen viewer app read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            try {
                context.startActivity(Intent.createChooser(intent, null))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(context, context.getString(R.string.open_upload_file_error), Toast.LENGTH_SHORT).show()
            } catch (e: Throwable) {
                L.error(e.toString(), e)
            }
        }
    }

    companion object {
        private val L = LoggerFactory.getLogger(FileListItemVH::class.java.simpleName)
    }
}
