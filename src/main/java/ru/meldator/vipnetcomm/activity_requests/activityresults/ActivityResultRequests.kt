/*
 * Suspends the caller until an activity started for a result returns, pairing each request with a
 * unique code. The continuation is stored under that code before the proxy activity starts. If the
 * waiting job ends abnormally, the entry is cancelled and the activity is told to close.
 */
package ru.meldator.vipnetcomm.activity_requests.activityresults

import android.content.Context
import android.content.Intent

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.slf4j.LoggerFactory

suspend fun getActivityResult(context: Context, intent: Intent): ActivityResult {
    // Request codes count down from 0xFFFF and start over once they reach zero
    // Codes run 0xFFFF down to 1; once 1 is issued the counter holds 0, so the next call resets
    // and gets 0xFFFF.
    var code: Int
    do {
        val current = codeCounter.get()
        code = if (current <= 0) 0xFFFF else current
    } while (!codeCounter.compareAndSet(current, code - 1))
    // Registration and launch run on the main thread, with no extra dispatch when the caller is
    // already there.
    return withContext(Dispatchers.Main.immediate) {
        coroutineContext[Job].let { job ->
            suspendCancellableCoroutine { cont ->
                L.debug("code: $code, start suspended")
                // Stored before start so the activity's own storage check in onCreate finds the
                // entry.
                PendingActivityResultStorage.put(code, cont)
                RequestResultActivity.start(context, code, intent)
                job?.invokeOnCompletion { th ->
                    val reason = when (th) {
                        null -> "normal"
                        is CancellationException -> "canceled"
                        else -> th.toString()
                    }
                    L.debug("code: $code, parent job completed, reason: $reason")
                    // Normal completion means the result already arrived; only cancellation or
                    // failure needs the entry cancelled and the activity closed.
                    if (th != null) {
                        if (PendingActivityResultStorage.contains(code)) {
                            PendingActivityResultStorage.cancel(code)
                        }
                        RequestResultActivity.cancel(context, code)
                    }
                }
            }
        }
    }
}

private val codeCounter = AtomicInteger(0xFFFF)
private val L = LoggerFactory.getLogger("ActivityResultRequests")
