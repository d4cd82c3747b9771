/*
 * Process-wide coroutine scope: its SupervisorJob lets one child fail without cancelling the
 * others, and uncaught exceptions from launched coroutines are logged instead of crashing the app.
 */
package ru.meldator.vipnetcomm.application

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ApplicationScope : CoroutineScope {

    private val L: Logger = LoggerFactory.getLogger(VipNetApp::class.java.simpleName)

    override val coroutineContext: CoroutineContext =
        SupervisorJob() + CoroutineExceptionHandler { _, exception ->
            L.error(exception.toString(), exception)
        }

}
