/*
 * Tests backup registration, the sync worker and the retention worker against a MockWebServer and
 * the real database. Registration goes through MainViewModel and is awaited by polling Prefs. The
 * workers are built with TestListenableWorkerBuilder and run directly with doWork, so no
 * scheduling is involved. Prefs set in each test supply the server URL, token and retention period
 * the workers read.
 */
package com.elrelor.app.sync

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Prefs
import com.elrelor.app.payment
import com.elrelor.app.resetApp
import com.elrelor.app.ui.MainViewModel
import com.elrelor.app.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupAndRetentionTest {
    /**
     * Started on the first url() call and shut down after each test.
     */
    private val server = MockWebServer()
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val prefs by lazy { Prefs(app) }
    private val dao by lazy { AppDatabase.get(app).paymentDao() }
    private val day = 86_400_000L

    @After fun tearDown() {
        server.shutdown()
        resetApp()
    }

    @Test
    fun registerStoresTheTokenAndTurnsBackupOn() {
        server.enqueue(MockResponse().setBody("""{"api_token": "tok-1"}"""))
        // Runs in the background. Only the server's base URL is passed, and the request lands on
        // /register.
        MainViewModel(app).registerBackup(server.url("/").toString())
        // backupEnabled is used as the sign that the response was handled.
        waitUntil { prefs.backupEnabled }
        assertEquals("tok-1", prefs.backupToken)
        val request = server.takeRequest()
        assertEquals("/register", request.path)
        // The device id sent must be the one Prefs keeps.
        assertEquals(prefs.deviceId, JSONObject(request.body.readUtf8()).getString("device_id"))
    }

    @Test
    fun syncSendsUnsyncedRowsMarksThemAndRetriesOnlyOn5xx() = runBlocking {
        prefs.backupEnabled = true
        prefs.backupUrl = server.url("/").toString()
        prefs.backupToken = "tok-1"
        val now = System.currentTimeMillis()
        dao.insert(payment(now - 2_000))
        dao.insert(payment(now - 1_000))
        // Builds a fresh worker for each run.
        val worker = { TestListenableWorkerBuilder<SyncWorker>(app).build() }

        // An empty 200 response.
        server.enqueue(MockResponse())
        assertEquals(Result.success(), worker().doWork())
        val request = server.takeRequest()
        assertEquals("/sync", request.path)
        assertEquals("Bearer tok-1", request.getHeader("Authorization"))
        assertEquals(2, JSONObject(request.body.readUtf8()).getJSONArray("payments").length())
        // After a success, every sent row is marked synced.
        assertTrue(dao.getUnsynced().isEmpty())

        dao.insert(payment(now))
        server.enqueue(MockResponse().setResponseCode(503))
        // A 503 asks WorkManager to retry.
        assertEquals(Result.retry(), worker().doWork())
        server.enqueue(MockResponse().setResponseCode(401))
        // A 401 is a failure with no retry.
        assertEquals(Result.failure(), worker().doWork())
        // Neither failed run marks the new row synced.
        assertEquals(1, dao.getUnsynced().size)
    }

    @Test
    fun retentionDeletesOlderRowsAndZeroKeepsAll() = runBlocking {
        val now = System.currentTimeMillis()
        dao.insert(payment(now - 40 * day))
        dao.insert(payment(now - day))
        // Zero days keeps every row.
        prefs.retentionDays = 0
        TestListenableWorkerBuilder<RetentionWorker>(app).build().doWork()
        assertEquals(2, dao.observeAll().first().size)

        prefs.retentionDays = 30
        assertEquals(Result.success(), TestListenableWorkerBuilder<RetentionWorker>(app).build().doWork())
        // 30 days removes the row that is 40 days old and keeps the one that is a day old.
        assertEquals(listOf(now - day), dao.observeAll().first().map { it.occurredAt })
    }
}
