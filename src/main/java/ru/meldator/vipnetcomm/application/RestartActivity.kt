/*
 * Restarts the app by ending the process. restartApp opens this activity in a cleared task and
 * exits. The activity then starts the package's launch activity and exits its own process.
 */
package ru.meldator.vipnetcomm.application

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

class RestartActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no launch intent nothing is started, but the process still exits.
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it)
        }
        finish()
        Runtime.getRuntime().exit(0)
    }

    companion object {

        private const val PROCESS_SUFFIX = ":restart"

        fun isRestartProcess(context: Context): Boolean {
            val pid = android.os.Process.myPid()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null process list counts as not being the restart process.
            for (process in manager.runningAppProcesses ?: return false) {
                if (process.pid == pid && process.processName.endsWith(PROCESS_SUFFIX)) {
                    return true
                }
            }
            return false
        }

        fun restartApp(context: Context) {
            val intent = Intent(context, RestartActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)

            (context as? Activity)?.finish()
            Runtime.getRuntime().exit(0)
        }

    }

}
