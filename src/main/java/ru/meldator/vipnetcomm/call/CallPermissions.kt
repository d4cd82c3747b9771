/*
 * Extension helpers that check camera and microphone runtime permissions. The request variants
 * return true when they issued a request, with the answer arriving later under requestCode. They
 * return false when nothing needed asking.
 */
package ru.meldator.vipnetcomm.call

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED

import androidx.fragment.app.Fragment

fun Activity.requestCameraPermission(requestCode: Int): Boolean {
    return if (checkSelfPermission(cameraPermission) != PERMISSION_GRANTED) {
        requestPermissions(arrayOf(cameraPermission), requestCode)
        true
    } else {
        false
    }
}

fun Fragment.requestCameraPermission(requestCode: Int): Boolean {
    // The check goes through the host activity. If activity is null, null != PERMISSION_GRANTED is
    // true, so the request is still made.
    return if (activity?.checkSelfPermission(cameraPermission) != PERMISSION_GRANTED) {
        requestPermissions(arrayOf(cameraPermission), requestCode)
        true
    } else {
        false
    }
}

fun Activity.requestMicPermission(requestCode: Int): Boolean {
    return if (checkSelfPermission(microphonePermission) != PERMISSION_GRANTED) {
        requestPermissions(arrayOf(microphonePermission), requestCode)
        true
    } else {
        false
    }
}

fun Activity.requestCameraAndMicPermissions(requestCode: Int): Boolean {
    // Only missing permissions are requested. For example, camera granted and mic denied requests
    // just RECORD_AUDIO. If both are granted, the array is empty and no request is made.
    val permissions = listOf(cameraPermission, microphonePermission)
        .filter { checkSelfPermission(it) == PERMISSION_DENIED }
        .toTypedArray()
    return if (permissions.isEmpty()) {
        false
    } else {
        requestPermissions(permissions, requestCode)
        true
    }
}

/**
 * Only reads the current state and never triggers a request.
 */
fun Context.hasMicPermission(): Boolean {
    return checkSelfPermission(microphonePermission) == PERMISSION_GRANTED
}

private const val cameraPermission = Manifest.permission.CAMERA

private const val microphonePermission = Manifest.permission.RECORD_AUDIO
