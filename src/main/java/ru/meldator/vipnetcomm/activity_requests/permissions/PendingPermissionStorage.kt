/*
 * Shared registry, keyed by request code, of coroutines awaiting permission results.
 */
package ru.meldator.vipnetcomm.activity_requests.permissions

import ru.meldator.vipnetcomm.activity_requests.ContinuationStorage

internal object PendingPermissionStorage : ContinuationStorage<Int, List<PermissionResponse>>()
