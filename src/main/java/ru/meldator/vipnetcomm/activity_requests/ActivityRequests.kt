/*
 * Extension functions wrap permission requests and activity-result requests in layers. A suspend
 * Context function calls an imported helper. A CoroutineScope variant launches that call in the
 * receiver scope. Owner, activity and fragment variants pick the scope themselves. The permission
 * path runs its block only when every response is granted, while the result path always passes the
 * result on.
 */
package ru.meldator.vipnetcomm.activity_requests

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import ru.meldator.vipnetcomm.activity_requests.activityresults.ActivityResult
import ru.meldator.vipnetcomm.activity_requests.activityresults.getActivityResult as requestActivityResult
import ru.meldator.vipnetcomm.activity_requests.permissions.PermissionResponse
import ru.meldator.vipnetcomm.activity_requests.permissions.requestPermissions as requestPermissionResponses

/**
 * The import alias keeps the imported helper's name apart from this extension.
 */
suspend fun Context.requestPermissions(vararg permissions: String): List<PermissionResponse> =
    requestPermissionResponses(this, *permissions)

// Runs the block only if every requested permission was granted.
suspend fun Context.withPermissions(vararg permissions: String, block: () -> Unit) {
    val responses = requestPermissions(*permissions)
    // all() is true for an empty list, so a call with no permissions still runs the block.
    val allGranted = responses.all { it.isGranted }
    if (allGranted) {
        block()
    }
}

/**
 * Launches in the receiver scope, so the block is cancelled along with that scope.
 */
fun CoroutineScope.withPermissions(context: Context, vararg permissions: String, block: () -> Unit) = launch {
    context.withPermissions(*permissions, block = block)
}

fun ViewModelStoreOwner.withPermissions(context: Context, vararg permissions: String, block: () -> Unit): Job {
    // The scope belongs to an ActivityRequestViewModel held in this owner's store, so the request
    // outlives configuration changes and is cancelled only when the store is cleared.
    return ViewModelProvider(this).get(ActivityRequestViewModel::class.java).viewModelScope.launch {
        context.withPermissions(*permissions, block = block)
    }
}

/**
 * The activity serves as both the context and the ViewModelStoreOwner, so this resolves to the
 * owner-scoped variant.
 */
fun AppCompatActivity.withPermissions(vararg permissions: String, block: () -> Unit) =
    withPermissions(this, *permissions, block = block)

/**
 * Returns null and launches nothing while the fragment has no context.
 */
fun Fragment.withPermissions(vararg permissions: String, block: () -> Unit) =
    context?.let { withPermissions(it, *permissions, block = block) }

suspend fun Context.getActivityResult(intent: Intent): ActivityResult = requestActivityResult(this, intent)

suspend fun Context.withActivityResult(intent: Intent, block: (ActivityResult) -> Unit) {
    // Suspends until the result arrives, then hands it to the block whatever it contains.
    val result = getActivityResult(intent)
    block(result)
}

fun CoroutineScope.withActivityResult(context: Context, intent: Intent, block: (ActivityResult) -> Unit) = launch {
    context.withActivityResult(intent, block = block)
}

/**
 * This uses the same owner-stored scope as the permission variant above.
 */
fun ViewModelStoreOwner.withActivityResult(context: Context, intent: Intent, block: (ActivityResult) -> Unit): Job {
    return ViewModelProvider(this).get(ActivityRequestViewModel::class.java).viewModelScope.launch {
        context.withActivityResult(intent, block = block)
    }
}

fun AppCompatActivity.withActivityResult(intent: Intent, block: (ActivityResult) -> Unit) =
    withActivityResult(this, intent, block = block)

fun Fragment.withActivityResult(intent: Intent, block: (ActivityResult) -> Unit) =
    context?.let { withActivityResult(it, intent, block = block) }
