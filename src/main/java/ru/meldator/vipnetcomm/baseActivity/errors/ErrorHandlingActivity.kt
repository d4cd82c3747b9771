/*
 * Collects error flags from a fixed list of error sources while the activity is started, keeps
 * them in an ErrorsStore, and shows the store's priorityError as an ErrorSnackbar built from
 * per-error details. onCreate builds the source and generator holders and starts the collector
 * that shows or hides the snackbar; onStart starts collecting the sources into the store; onResume
 * runs the manual checks; onStop cancels that collection and clears the store. Both holders are
 * checked when built, so every Error value must have exactly one source and exactly one details
 * generator, or onCreate throws. showError and hideError share the snackbar and delayedErrorShow
 * state.
 */
package ru.meldator.vipnetcomm.baseActivity.errors

import android.app.Activity
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.baseActivity.errors.show.ClientAutoStoppedDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.ClientNotInstalledDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.ClientNotLaunchedDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.ClientOutdatedDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.CommonOnlyTextDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.CriticalPermissionsDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.DataTransferDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.ErrorDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.GooglePlayServicesDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.NonCriticalPermissionsDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.show.SipPortAlreadyBindedDetailsGenerator
import ru.meldator.vipnetcomm.baseActivity.errors.sources.ClientAutoStoppedErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.ClientNotInstalledErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.ClientNotLaunchedErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.ClientOutdatedErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.CoreCodeErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.CriticalPermissionErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.DataTransferErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.ErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.GooglePlayServicesErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.ManualCheckErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.MultipleAppErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.NonCriticalPermissionErrorSource
import ru.meldator.vipnetcomm.baseActivity.permissions.PermissionHandlingActivity
import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo
import ru.meldator.vipnetcomm.debugSettings.DebugPreferences
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.InternetActivatedInfo

/**
 * Subclasses supply the layout that hosts the snackbar and react to its appearance and removal
 * through callbacks that receive the snackbar's peekHeight.
 */
abstract class ErrorHandlingActivity : PermissionHandlingActivity() {

    /**
     * Read only when a snackbar is about to be created, inside the show coroutine.
     */
    protected abstract val coordinatorLayout: CoordinatorLayout

    internal val L = LoggerFactory.getLogger(ErrorHandlingActivity::class.java.simpleName)

    /**
     * Set in onCreate and read in onStart to decide which sources are collected.
     */
    private lateinit var debugPreferences: DebugPreferences

    private lateinit var errorSourceHolder: ErrorSourceHolder
    private lateinit var errorDetailsGeneratorHolder: ErrorDetailsGeneratorHolder

    /**
     * Filled and emptied by the onStart collector and cleared in onStop; its priorityError flow
     * drives the snackbar.
     */
    internal val errorsStore = ErrorsStore()
    /**
     * The snackbar currently on screen, or null when none is shown; hideError dismisses and resets
     * it.
     */
    internal var snackbar: ErrorSnackbar? = null

    protected abstract fun onHideErrorSnackbar(snackbarHeight: Int)

    protected abstract fun onShowErrorSnackbar(snackbarHeight: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        debugPreferences = DebugPreferences(this)

        errorSourceHolder = buildErrorSourceHolder(this)
        errorDetailsGeneratorHolder = buildErrorDetailsGeneratorHolder(this)

        // launchWhenStarted suspends this collector while the activity is stopped. Through
        // debounce(500L), only a value that stays unchanged for 500 ms reaches showError or
        // hideError: if an error appears at 0 ms and null follows at 200 ms, only null passes, at
        // 700 ms, and no snackbar flashes.
        lifecycleScope.launchWhenStarted {

            errorsStore.priorityError
                .debounce(500L)
                .collect { error ->
                    L.debug("current error: $error")
                    if (error != null) {
                        showError(error)
                    } else {
                        hideError()
                    }
                }
        }

    }

    /**
     * The coroutine that creates the snackbar, possibly after a delay; hideError cancels it so a
     * pending show cannot appear after a hide or a newer show.
     */
    private var delayedErrorShow: Job? = null

    override fun onStart() {
        super.onStart()

        // With errors hidden in the debug preferences, only entries flagged isAlwaysShown are
        // collected, namely CriticalPermissionErrorSource and ClientAutoStoppedErrorSource;
        // otherwise every source is.
        val errorSource =
            if (debugPreferences.areErrorsHidden()) {
                errorSourceHolder.alwaysShownSources
            } else {
                errorSourceHolder.settingsRelativeShownSources
            }

        // Each source's errors() flow is merged into one; the upstream work runs on Dispatchers.IO
        // while collection stays on the lifecycleScope dispatcher. The job is kept so onStop can
        // cancel it.
        errorUpdates = lifecycleScope.launch {
            errorSource
                .map { errorSrc -> errorSrc.errors() }
                .merge()
                .flowOn(Dispatchers.IO)
                .collect {
                    // Each emission maps errors to on/off flags: {A=true, B=false} adds A and
                    // removes B, while errors absent from the map keep their current state in the
                    // store.
                    val errorsBecomeOn = it.filterValues { value -> value }.keys
                    val errorsBecomeOff = it.keys - errorsBecomeOn

                    errorsStore.add(errorsBecomeOn)
                    errorsStore.remove(errorsBecomeOff)
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so conditions that can change while the activity is in the
        // background are checked again each time it returns.
        errorSourceHolder
            .manualCheckSources
            .forEach(ManualCheckErrorSource::check)
    }

    private var errorUpdates: Job? = null

    /**
     * Cancelling before clearing keeps a late emission from refilling the store; the next onStart
     * launches a fresh collector.
     */
    override fun onStop() {
        errorUpdates?.cancel()
        errorsStore.clear()
        super.onStop()
    }

    /**
     * Callable when nothing is shown: it cancels any pending show first, then notifies the
     * subclass with the current peekHeight before dismissing.
     */
    internal fun hideError() {
        delayedErrorShow?.cancel()
        delayedErrorShow = null
        snackbar?.let {
            onHideErrorSnackbar(it.peekHeight)
            it.dismiss()
        }
        snackbar = null
    }

    internal fun showError(error: Error) {
        // Removes the previous snackbar before anything else, so even when the new error yields no
        // details, nothing stays on screen.
        hideError()
        // The generator is looked up by error; the holder throws if none consumes it, which the
        // build-time check rules out.
        val details = errorDetailsGeneratorHolder.get(error).generate(error)
        if (details == null) {
            //snackbar not shown
            return
        }
        delayedErrorShow =
            lifecycleScope.launch {
                // A non-zero showDelay postpones the snackbar; a hideError or showError call
                // during the wait cancels this job, and the snackbar never appears.
                if (error.showDelay != 0L) {
                    hideError()
                    delay(error.showDelay)
                }
                val layout = coordinatorLayout
                val snackbar =
                    ErrorSnackbar.make(layout, details.title, details.subtitle)
                details.action?.let { action ->
                    snackbar.setAction(action.text) { action.action(it.context) }
                }
                snackbar.show()
                // Posting defers the callback until the layout has handled the newly shown
                // snackbar, so the subclass gets a peekHeight measured after it was added.
                layout.post {
                    onShowErrorSnackbar(snackbar.peekHeight)
                }
                // Stored so a later hideError can notify the subclass and dismiss this instance.
                this@ErrorHandlingActivity.snackbar = snackbar
            }

    }

    companion object {
        /**
         * Pairs each source with whether it is still collected when errors are hidden by the debug
         * preferences; the list order is kept in all three holder views.
         */
        private fun buildErrorSourceHolder(activity: Activity): ErrorSourceHolder {
            data class ErrorSourceEntry(val errorSource: ErrorSource, val isAlwaysShown: Boolean)

            val packageManager = activity.packageManager
            val vipnetClientPackage = ClientPackage.getInstance(activity)
            val vipnetActivatedInfo = VipnetActivatedInfo.getInstance(activity)
            val internetActivatedInfo = InternetActivatedInfo.getInstance(activity)
            val rxCore = RxCore.getInstance(activity)

            val source =
                listOf(
                    ErrorSourceEntry(
                        CriticalPermissionErrorSource(activity),
                        true
                    ),
                    ErrorSourceEntry(MultipleAppErrorSource(packageManager), false),
                    ErrorSourceEntry(ClientNotInstalledErrorSource(vipnetClientPackage), false),
                    ErrorSourceEntry(ClientOutdatedErrorSource(vipnetClientPackage), false),
                    ErrorSourceEntry(ClientNotLaunchedErrorSource(vipnetActivatedInfo), false),
                    ErrorSourceEntry(CoreCodeErrorSource(rxCore), false),
                    ErrorSourceEntry(GooglePlayServicesErrorSource(activity), false),
                    ErrorSourceEntry(NonCriticalPermissionErrorSource(activity), false),
                    ErrorSourceEntry(ClientAutoStoppedErrorSource(activity), true),
                    ErrorSourceEntry(DataTransferErrorSource(internetActivatedInfo), false)
                )

            // Fails fast in onCreate if two sources declare the same error or any Error value
            // lacks a source.
            checkSources(source.map { it.errorSource })

            return object : ErrorSourceHolder {
                // Each getter maps the same entry list again, so repeated reads return the same
                // source instances.
                override val settingsRelativeShownSources: List<ErrorSource> get() = source.map { it.errorSource }
                override val alwaysShownSources: List<ErrorSource> get() = source.filter { it.isAlwaysShown }.map { it.errorSource }

                // Only sources that also implement ManualCheckErrorSource are returned here for
                // onResume.
                override val manualCheckSources: List<ManualCheckErrorSource>
                    get() = source.mapNotNull { it.errorSource as? ManualCheckErrorSource }
            }
        }

        /**
         * Walks the sources in order, collecting declared errors: if the first declares {X} and a
         * later one {X, Y}, the intersection {X} triggers the throw. After the loop, any Error
         * value no source declared triggers the second throw.
         */
        private fun checkSources(sources: List<ErrorSource>) {
            val producedAlready = mutableSetOf<Error>()
            for (source in sources) {
                val producingErrors = source.producingErrors
                val intersect = producedAlready intersect producingErrors
                if (intersect.isNotEmpty()) throw RuntimeException("Multiple sources produces: $intersect")
                producedAlready += producingErrors
            }
            val nonAssignedErrors = (Error.values().toList() - producedAlready)
            if (nonAssignedErrors.isNotEmpty()) throw RuntimeException("Non sources produces errors: $nonAssignedErrors")
        }

        private fun buildErrorDetailsGeneratorHolder(activity: Activity): ErrorDetailsGeneratorHolder {
            val generators =
                listOf<ErrorDetailsGenerator>(
                    CriticalPermissionsDetailsGenerator(activity),
                    ClientNotInstalledDetailsGenerator(activity),
                    ClientOutdatedDetailsGenerator(activity),
                    ClientNotLaunchedDetailsGenerator(activity),
                    GooglePlayServicesDetailsGenerator(activity),
                    NonCriticalPermissionsDetailsGenerator(activity),
                    DataTransferDetailsGenerator(activity),
                    SipPortAlreadyBindedDetailsGenerator(activity),
                    CommonOnlyTextDetailsGenerator(activity),
                    ClientAutoStoppedDetailsGenerator(activity)
                )

            checkDetailsGenerator(generators)

            // Flattens every generator's consumed errors into Error-to-generator pairs; since the
            // check above forbids duplicates, toMap cannot silently overwrite an entry.
            val errorToGenerator =
                generators
                    .asSequence()
                    .flatMap { generator ->
                        generator.consumingErrors
                            .map { it to generator }
                    }
                    .toMap()

            return object : ErrorDetailsGeneratorHolder {
                // A missing key can only happen if the check above did not run, as the exception
                // text says.
                override fun get(error: Error): ErrorDetailsGenerator =
                    errorToGenerator[error] ?: throw RuntimeException("Is checkDetailsGenerator() skipped?")
            }
        }

        /**
         * Applies to generators the same rule as checkSources: each Error value must be consumed
         * by exactly one generator, and a duplicate or a missing one makes onCreate throw.
         */
        private fun checkDetailsGenerator(generators: List<ErrorDetailsGenerator>) {
            val producedAlready = mutableSetOf<Error>()
            for (source in generators) {
                val consumingErrors = source.consumingErrors
                val intersect = producedAlready intersect consumingErrors
                if (intersect.isNotEmpty()) throw RuntimeException("Multiple generator consumes: $intersect")
                producedAlready += consumingErrors
            }
            val nonAssignedErrors = (Error.values().toList() - producedAlready)
            if (nonAssignedErrors.isNotEmpty()) throw RuntimeException("Non generators consumes: $nonAssignedErrors")
        }
    }
}
