/*
 * Holds the continuations waiting for an ActivityResult, keyed by integer request code.
 */
package ru.meldator.vipnetcomm.activity_requests.activityresults

import ru.meldator.vipnetcomm.activity_requests.ContinuationStorage

object PendingActivityResultStorage : ContinuationStorage<Int, ActivityResult>()
