/*
 * Checks two of the error banner's sources under Robolectric. The manual-check source emits
 * nothing until `check()` runs, then reports whether another package is installed. The core source
 * maps the core's status codes to errors, turning the reported one on and its related errors off.
 * The last test checks that taking one status from `appStatuses()` leaves the core's subscriber
 * list at its earlier size. The two core tests first configure logging, then open the core, then
 * clear the `RxCore` singleton, in that order, so that `getInstance` builds a new wrapper over the
 * freshly opened core.
 */
package ru.meldator.vipnetcomm.baseActivity.errors

import ru.meldator.vipnetcomm.reports2.LogbackConfigurator
import android.content.pm.PackageInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import ru.meldator.vipnetcomm.baseActivity.errors.sources.CoreCodeErrorSource
import ru.meldator.vipnetcomm.baseActivity.errors.sources.MultipleAppErrorSource
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.StandInCore

/** The error banner's sources: a manual-check source and the core's status codes, whose stream unregisters when disposed. */
@RunWith(RobolectricTestRunner::class)
class ErrorSourcesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun manualSourceReportsOnlyAfterACheck() = runBlocking {
        val source = MultipleAppErrorSource(app.packageManager)
        // Before any `check()` the flow has no value, so `first()` would suspend forever; the 200
        // ms timeout turns that into null.
        assertNull(withTimeoutOrNull(200) { source.errors().first() })
        source.check()
        assertEquals(mapOf(Error.MULTIPLE_APP to false), source.errors().first())
        // Installing this package in the shadow package manager is what makes the next `check()`
        // report the error as on.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "ru.vipnet.connect" })
        source.check()
        assertEquals(mapOf(Error.MULTIPLE_APP to true), source.errors().first())
    }

    @Test
    fun coreLicenceCodeTurnsItsErrorOnAndTheOthersOff() = runBlocking {
        LogbackConfigurator.configure(app) // as VipNetApp does first
        StandInCore.open() // the VPN client reports no licence
        // Clears the singleton so `getInstance` builds a new wrapper over the core opened just
        // above; otherwise a wrapper left by an earlier test would be reused.
        ReflectionHelpers.setStaticField(RxCore::class.java, "INSTANCE", null)
        val source = CoreCodeErrorSource(RxCore.getInstance(app))
        // `first` with a predicate skips any emitted maps that do not carry this error as a key,
        // so earlier unrelated statuses do not fail the test.
        val status = source.errors().first { Error.LICENSE_NOT_AVAILABLE in it }
        assertEquals(setOf(Error.LICENSE_NOT_AVAILABLE), status.filterValues { it }.keys)
        // no SIP registration error: all SIP server errors off
        assertEquals(false, source.errors().first { Error.SIP_SERVER_INTERNAL in it }.values.any { it })
    }

    @Test
    fun aStatusTakenOnceLeavesNoSubscriberOnTheCore() {
        LogbackConfigurator.configure(app)
        StandInCore.open()
        ReflectionHelpers.setStaticField(RxCore::class.java, "INSTANCE", null)
        val rxCore = RxCore.getInstance(app)
        val core = ReflectionHelpers.getField<Any>(rxCore, "core")
        // Counts the core's subscribers before the stream is taken, read by reflection because the
        // list is private.
        val registered = ReflectionHelpers.getField<List<*>>(core, "subscribers").size
        rxCore.appStatuses().blockingFirst() // disposed by the first status, which goes out before registering
        // An equal count shows that disposing after the first item also removed the subscription
        // it made.
        assertEquals(registered, ReflectionHelpers.getField<List<*>>(core, "subscribers").size)
    }
}
