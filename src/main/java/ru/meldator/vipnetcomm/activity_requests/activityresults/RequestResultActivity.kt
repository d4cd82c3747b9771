/*
 * Proxy activity that launches a wrapped intent for a result and hands the result to the
 * continuation stored under its request code. The caller opens it with start. The caller's cancel
 * broadcasts the code, and a started instance holding that code relaunches itself with the cancel
 * action so it finishes. On creation and on every start it checks the storage and closes itself if
 * no continuation waits for its code. When it finishes it cancels that entry.
 */
package ru.meldator.vipnetcomm.activity_requests.activityresults

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import org.slf4j.LoggerFactory

class RequestResultActivity : Activity() {

    companion object {

        private const val ARG_CODE = "arg_code"
        private const val ARG_INTENT = "arg_intent"

        private const val ACTION_CANCEL =
            "ru.meldator.vipnetcomm.activity_requests.activityresults.cancel"

        fun start(context: Context, code: Int, requestIntent: Intent) {
            Intent(context, RequestResultActivity::class.java)
                .putExtra(ARG_CODE, code)
                .putExtra(ARG_INTENT, requestIntent)
                .also {
                    if (context !is Activity) {
                        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start
                        // an activity.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                .run { context.startActivity(this) }
        }

        fun cancel(context: Context, code: Int) {
            Intent(ACTION_CANCEL)
                .putExtra(ARG_CODE, code)
                .run { context.sendBroadcast(this) }
        }

        // Brings this activity to the front with the cancel action so it finishes itself
        private fun cancelOnForeground(context: Context) {
            Intent(context, RequestResultActivity::class.java)
                .setAction(ACTION_CANCEL)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .run { context.startActivity(this) }
        }

    }

    private val L = LoggerFactory.getLogger(this::class.java.simpleName)

    private val cancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Issued codes run from 0xFFFF down to 1, so the default 0 never matches a real
            // request.
            val code = intent.getIntExtra(ARG_CODE, 0)
            if (this@RequestResultActivity.code == code) {
                L.debug("code: ${this@RequestResultActivity.code}, received external cancel event")
                cancelOnForeground(context)
            }
        }
    }

    private var code = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Instances started by cancelOnForeground carry only this action, and they close without
        // reading a code or touching the storage.
        if (intent.action == ACTION_CANCEL) {
            L.debug("received cancel action (onCreate)")
            finish()
            return
        }
        code = getIntent().getIntExtra(ARG_CODE, 0)
        getIntent().getParcelableExtra<Intent>(ARG_INTENT)?.also { intent ->
            L.debug("code: $code, request intent: $intent")
            // With no waiting continuation, for example after the caller was cancelled, there is
            // nothing to deliver to, so the activity closes.
            if (!PendingActivityResultStorage.contains(code)) {
                L.debug("no continuation associated with code: $code")
                cancelOnForeground(this)
                return
            }
            // After recreation from saved state the earlier request is still outstanding, so
            // launching it again would duplicate it.
            if (savedInstanceState == null) {
                startActivityForResult(intent, code)
            }
        } ?: finish()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == code) {
            val resultName = when (resultCode) {
                RESULT_OK -> "OK"
                RESULT_CANCELED -> "CANCELED"
                else -> resultCode.toString()
            }
            L.debug("code: $code, on result: { $resultCode($resultName), $data }")
            // finish then leads to onDestroy, which also calls cancel for the same code.
            PendingActivityResultStorage.resume(code, ActivityResult(resultCode, data))
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // The check runs on every start because cancel broadcasts sent while stopped are not
        // received.
        if (!PendingActivityResultStorage.contains(code)) {
            L.debug("no continuation associated with code: $code")
            cancelOnForeground(this)
        }
        registerReceiver(cancelReceiver, IntentFilter(ACTION_CANCEL))
    }

    override fun onStop() {
        unregisterReceiver(cancelReceiver)
        super.onStop()
    }

    override fun onDestroy() {
        // isFinishing is false for a configuration change, so a recreated instance keeps the
        // caller waiting; a real finish cancels the entry.
        if (isFinishing) PendingActivityResultStorage.cancel(code)
        super.onDestroy()
    }

}
