/*
 * Raises the client-auto-stopped error by returning, unchanged, the Boolean flow that
 * ClientAutoStopWatcher builds from the given Context.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import android.content.Context
import kotlinx.coroutines.flow.Flow
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.client_auto_stop_watcher.ClientAutoStopWatcher

class ClientAutoStoppedErrorSource(
    private val context: Context
) : SingleErrorSource(Error.CLIENT_AUTO_STOPPED) {

    override fun isError(): Flow<Boolean> =
        ClientAutoStopWatcher.clientAutoStopped(context)
}
