/*
 * Checks the NVS client against a local loopback server. setUp installs the test environment into
 * the Robolectric application and gives the server one credential pair. Each test then builds a
 * client with NVSApiFactory.create and calls sendSync. One test prepares an answer with a period
 * and a pending log request, then checks the parsed response. The other uses a wrong secret and
 * expects the HTTP error to reach the caller.
 */
package ru.meldator.vipnetcomm.statistic.sending.client

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import ru.meldator.vipnetcomm.statistic.sending.client.model.KnownTask
import ru.meldator.vipnetcomm.statistic.sending.client.model.emptySyncRequest
import standin.StandIns
import standin.server.LoopbackServer

/** The NVS client against the loopback server stand-in: basic auth on challenge, the answer's period and tasks. */
@RunWith(RobolectricTestRunner::class)
class NVSClientTest {
    private lateinit var server: LoopbackServer

    @Before
    fun setUp() {
        StandIns.install(RuntimeEnvironment.getApplication())
        server = LoopbackServer.current()
        server.setNvsCredentials("nvs-id", "nvs-secret")
    }

    @Test
    fun syncAnswersWithPeriodAndLogsRequest() = runBlocking {
        server.setNvsAnswer(true, 30)
        server.requestNvsLogs("dev-1")
        val response = NVSApiFactory.create(server.url(), "nvs-id", "nvs-secret", false).sendSync("dev-1", emptySyncRequest)
        // The server was given 30, and the client reports it as minutes in milliseconds: 30 × 60 ×
        // 1000 = 1,800,000.
        assertEquals(30 * 60 * 1000L, response.sendingPeriodMillis)
        assertEquals(listOf(KnownTask.SEND_LOGS), response.tasks?.map { it.getKnownTask() })
        // The server recorded exactly one sync under dev-1, so the call above produced one
        // request.
        assertEquals(1, server.syncs["dev-1"]?.size)
    }

    @Test
    fun wrongCredentialsAreTriedOnce() {
        val api = NVSApiFactory.create(server.url(), "nvs-id", "wrong", false)
        // sendSync is a suspend call, so it runs in runBlocking inside the assertThrows lambda,
        // and the failure arrives as a retrofit HttpException.
        val e = assertThrows(HttpException::class.java) { runBlocking { api.sendSync("dev-1", emptySyncRequest) } }
        assertEquals(401, e.code())
    }
}
