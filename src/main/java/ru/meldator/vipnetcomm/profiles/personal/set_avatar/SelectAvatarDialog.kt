/*
 * Lets the user pick an avatar from the gallery or take a new camera photo, then crops it to a
 * square oval with CropImage and hands the cropped URI to a Listener. Gallery and camera results
 * both go to startEditAvatarActivity. The crop result goes to onAvatarSelected and closes the
 * sheet. cameraAvatarUri links starting the camera to reading its result, so it is saved and
 * restored with the instance state. Any result that is not OK dismisses the dialog.
 */
package ru.meldator.vipnetcomm.profiles.personal.set_avatar

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.application.AppWorkingDir
import ru.meldator.vipnetcomm.call.requestCameraPermission
import ru.meldator.vipnetcomm.chats.FileProviderHelper

class SelectAvatarDialog : BottomSheetDialogFragment() {


    companion object {

        /**
         * These codes tell the camera-permission result and the gallery and camera results apart.
         * The crop result arrives under CropImage's own request code in the same when block.
         */
        private const val REQUEST_CODE_FROM_GALLERY = 7289
        private const val REQUEST_CODE_FROM_CAMERA = 7290
        private const val REQUEST_CODE_CAMERA_PERMISSION = 897
        private const val STATE_CAMERA_AVATAR_URI = "state_camera_avatar_uri"

        private val L = LoggerFactory.getLogger(SelectAvatarDialog::class.java.simpleName)
    }

    /**
     * Output location handed to the camera app. The camera result intent is never read, so this
     * field is the only way back to the photo.
     */
    private var cameraAvatarUri: Uri? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.avatar_dialog_bottom_sheet, container, false)
        // Restores the pending camera URI if the dialog was recreated while the camera app was
        // open. It is null on a first creation.
        cameraAvatarUri = savedInstanceState?.getParcelable(STATE_CAMERA_AVATAR_URI)
        return v
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only written once a camera capture has been started.
        cameraAvatarUri?.let { outState.putParcelable(STATE_CAMERA_AVATAR_URI, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.btn_gallery).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .setType("image/*")
            val chooserIntent = Intent.createChooser(intent, getString(R.string.select_photo_dialog_gallery))
            startActivityForResult(chooserIntent, REQUEST_CODE_FROM_GALLERY)
        }

        requireView().findViewById<TextView>(R.id.btn_camera).setOnClickListener {
            // On false the camera starts at once. Otherwise starting it is left to
            // onRequestPermissionsResult under REQUEST_CODE_CAMERA_PERMISSION.
            if (!requestCameraPermission(REQUEST_CODE_CAMERA_PERMISSION)) {
                startCameraActivity()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // change bottom sheet peek height
        (view?.parent as? View)?.let { view ->
            val behavior: BottomSheetBehavior<*>? =
                    try {
                        // from throws when the parent is not governed by a BottomSheetBehavior.
                        // That case is caught and skips the resizing.
                        BottomSheetBehavior.from(view)
                    } catch (ex: Exception) {
                        null
                    }
            if (behavior != null) {
                // Posted so that it runs after layout, when height is measured. Setting the peek
                // height to the full sheet height keeps the sheet from resting half collapsed.
                view.post {
                    behavior.peekHeight = view.height
                }

                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that is not OK closes the dialog, including backing out of the picker, the
        // camera or the crop screen.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_FROM_GALLERY -> {
                    // A gallery result without a URI is ignored, and the sheet stays open.
                    data?.data?.let { uri ->
                        startEditAvatarActivity(uri)
                    }
                }
                REQUEST_CODE_FROM_CAMERA -> {
                    cameraAvatarUri?.let { uri ->
                        startEditAvatarActivity(uri)
                    }

                }
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    // handle result of CropImageActivity
                    val result = data?.takeIf { data.extras != null }?.extras?.get(CropImage.CROP_IMAGE_EXTRA_RESULT) as? CropImage.ActivityResult
                    result?.let { onAvatarSelected(it.uri) }
                    dismiss()
                }
            }
        } else {
            dismiss()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. A denial or an empty result leaves the sheet
        // open without starting the camera.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraActivity()
        }
    }

    private fun startCameraActivity() {
        val packageContext = requireContext()
        // Each capture writes to a new temp file with the prefix avatar_ and the suffix .jpg.
        // FileProviderHelper turns it into a URI that is passed as EXTRA_OUTPUT.
        val destination = AppWorkingDir.createTempFile(packageContext, "avatar_", ".jpg")
        cameraAvatarUri = FileProviderHelper.getUri(packageContext, destination)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraAvatarUri), REQUEST_CODE_FROM_CAMERA)
    }

    private fun startEditAvatarActivity(uri: Uri) {
        // Passing this fragment to start makes the crop result return to this fragment's
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .start(requireContext(), this)
    }

    /**
     * A parent fragment that implements Listener takes precedence over the activity. If neither
     * implements it, an error is logged and the image is dropped.
     */
    private fun onAvatarSelected(uri: Uri) {
        ((parentFragment as? Listener) ?: (activity as? Listener))?.onAvatarSelected(uri)
                ?: L.error("empty listener")
    }

    /**
     * Implemented by the host fragment or activity that receives the cropped avatar URI.
     */
    interface Listener {
        fun onAvatarSelected(uri: Uri)
    }

}
