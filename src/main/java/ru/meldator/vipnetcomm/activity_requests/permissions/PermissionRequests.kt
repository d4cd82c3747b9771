/*
 * Suspends a coroutine until a separate activity reports permission results, pairing each call
 * with its own request code. The continuation is stored under that code before the activity
 * starts. A completion handler on the job then cancels both the stored continuation and the
 * activity if the job fails or is cancelled.
 */
package ru.meldator.vipnetcomm.activity_requests.permissions

import android.content.Context
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Counts down from 65535, so the codes handed out lie in 1..65535 and are never 0.
 */
private val codeCounter = AtomicInteger(65535)

private val L = LoggerFactory.getLogger("PermissionRequests")

/**
 * The compare-and-set loop retries on contention, so concurrent callers never receive the same
 * value. For example, current 1 returns 1 and resets the counter to 65535.
 */
private fun nextCode(): Int {
    while (true) {
        val current = codeCounter.get()
        val next = if (current > 1) current - 1 else 65535
        if (codeCounter.compareAndSet(current, next)) return current
    }
}

suspend fun requestPermissions(context: Context, vararg permissions: String): List<PermissionResponse> {
    // Restart the counter once it has run down to one
    val code = nextCode()
    return withContext(Dispatchers.Main.immediate) {
        val jobContext = coroutineContext[Job]
        suspendCancellableCoroutine<List<PermissionResponse>> {
            L.debug("code: $code, start suspended")
            // Must be stored before the activity starts, because its onCreate closes itself when
            // it finds no continuation for the code.
            PendingPermissionStorage.put(code, it)
            RequestPermissionActivity.start(context, code, *permissions)
            // cancel dialog on coroutine cancellation
            jobContext?.invokeOnCompletion { e ->
                val reason = when (e) {
                    null -> "normal"
                    is CancellationException -> "canceled"
                    else -> e.toString()
                }
                L.debug("code: $code, parent job completed, reason: $reason")
                // Normal completion only logs; on that path the activity has already resumed the
                // continuation and finished itself.
                if (e != null) {
                    // if not fulfilled, cancel continuation
                    if (PendingPermissionStorage.contains(code)) {
                        PendingPermissionStorage.cancel(code)
                    }
                    RequestPermissionActivity.cancel(context, code)
                }
            }
        }
    }
}
