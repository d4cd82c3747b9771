/*
 * Hosts the system permission dialog for one request code and hands the answers back through
 * PendingPermissionStorage. start launches it with a code and a permission list. It skips
 * permissions already held and resumes the stored continuation from onRequestPermissionsResult.
 * Finishing without a result cancels the continuation in onDestroy. Cancellation arrives either as
 * a broadcast, caught only while started, or as a relaunch with ACTION_CANCEL that makes the
 * instance finish.
 */
package ru.meldator.vipnetcomm.activity_requests.permissions

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import org.slf4j.LoggerFactory

class RequestPermissionActivity : Activity() {

    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    /**
     * Request code from the launching intent. It is 0 when absent, which nextCode never hands out,
     * so it matches no pending request.
     */
    private var code = 0
    private lateinit var requestedPermissions: Array<out String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        code = intent.getIntExtra(ARG_CODE, 0)
        requestedPermissions = intent.getStringArrayExtra(ARG_PERMISSIONS) ?: emptyArray()

        // Relaunches made by cancelOnForeground end up here when the existing instance is
        // recreated instead of receiving the intent through onNewIntent.
        if (intent.action == ACTION_CANCEL) {
            L.debug("received cancel action (onCreate)")
            finish()
            return
        }
        L.debug("code: $code, requested permissions: ${requestedPermissions.logString()}")
        if (!PendingPermissionStorage.contains(code)) {
            L.debug("no continuation associated with code: $code")
            // when don't have pending continuation, request focus to cancel it on foreground
            cancelOnForeground(this)
            return
        }
        // Runs only on first creation, so a recreated instance waits for the result it already
        // asked for instead of asking again.
        if (savedInstanceState == null) {
            val requiredPermissions = requestedPermissions.filter { !isGranted(it) }.toTypedArray()
            L.debug("required remissions: ${requiredPermissions.logString()}")
            if (requiredPermissions.isNotEmpty()) {
                requestPermissions(requiredPermissions, code)
            } else {
                L.debug("requested remissions are granted")
                // Everything is already held, so no dialog is shown and every requested permission
                // is reported as granted.
                PendingPermissionStorage.resume(code, requestedPermissions.map { PermissionResponse(it, true) })
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.action == ACTION_CANCEL) {
            L.debug("code: $code, received cancel action (onNewIntent)")
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Repeated on every start, so an instance that comes back after its code left storage
        // closes itself.
        if (!PendingPermissionStorage.contains(code)) {
            L.debug("no continuation associated with code: $code")
            // when don't have pending continuation, request focus to cancel it on foreground
            cancelOnForeground(this)
        }
        // Registered only while started and unregistered in onStop, keeping the two calls paired.
        registerReceiver(cancelReceiver, IntentFilter(ACTION_CANCEL))
    }

    override fun onStop() {
        unregisterReceiver(cancelReceiver)
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == code) {
            L.debug("code: $code, on result: ${permissions.joinToString()}, ${grantResults.joinToString(prefix = "[", postfix = "]")}")
            // Answers for the permissions actually asked come first, followed by the ones skipped
            // as already held, which are re-checked now. For example, requesting [A, B] with A
            // held asks only for [B] and yields [B: result, A: true].
            PendingPermissionStorage.resume(code, permissions.mapIndexed { i, permission ->
                PermissionResponse(permission, grantResults[i] == PERMISSION_GRANTED)
            }
                .plus(requestedPermissions
                    .filter { !permissions.contains(it) }
                    .map { PermissionResponse(it, isGranted(it)) }))
            finish()
        }
    }

    override fun onDestroy() {
        // Also runs after a resume or a cancel relaunch. Only finishing cancels; destruction for a
        // configuration change does not.
        if (isFinishing) {
            // if not fulfilled, cancel continuation
            PendingPermissionStorage.cancel(code)
        }
        super.onDestroy()
    }

    private fun isGranted(permission: String) = checkSelfPermission(permission) == PERMISSION_GRANTED

    private val cancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the instance whose code matches reacts; every other instance ignores the
            // broadcast.
            val code = intent.getIntExtra(ARG_CODE, 0)
            if (this@RequestPermissionActivity.code == code) {
                L.debug("code: ${this@RequestPermissionActivity.code}, received external cancel event")
                cancelOnForeground(context)
            }
        }
    }

    private fun Array<out String>.logString(): String {
        return joinToString(prefix = "[", postfix = "]")
    }

    companion object {
        private const val ARG_CODE = "arg_code"
        private const val ARG_PERMISSIONS = "arg_permissions"
        private const val ACTION_CANCEL = "ru.meldator.vipnetcomm.activity_requests.permissions.cancel"

        fun start(context: Context, code: Int, vararg permissions: String) {
            val intent = Intent(context, RequestPermissionActivity::class.java)
                .putExtra(ARG_CODE, code)
                .putExtra(ARG_PERMISSIONS, permissions)
            // Starting an activity from a non-activity context requires a new task.
            if (context !is Activity) {
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun cancel(context: Context, code: Int) {
            val intent = Intent(ACTION_CANCEL).putExtra(ARG_CODE, code)
            context.sendBroadcast(intent)
        }

        /**
         * CLEAR_TOP brings the existing instance forward carrying ACTION_CANCEL. onNewIntent
         * handles it, or onCreate does if the instance is recreated, and both finish it.
         */
        private fun cancelOnForeground(context: Context) {
            val intent = Intent(context, RequestPermissionActivity::class.java)
                .setAction(ACTION_CANCEL)
                .addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }
}
