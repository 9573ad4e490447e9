/*
 * Uploads pending payments to a backup server as a periodic job that only runs while a network is
 * connected. Each run reads the enabled flag, server URL and token from shared preferences and
 * stops quietly if any of them is absent. It then loads a batch of unsynced payments and posts
 * them as a JSON array under "payments" with a bearer token. Only a successful response marks that
 * batch synced; transport errors and 5xx responses ask WorkManager to retry, and other HTTP errors
 * fail the run.
 */
package com.elrelor.app.sync

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Payment

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/** Pushes un-synced payments to the optional backup server. No-op when backup
 *  is disabled or unconfigured. */
class SyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    override suspend fun doWork(): Result {
        val sp = applicationContext.getSharedPreferences("elrelor_prefs", Context.MODE_PRIVATE)
        // Backup being off, or a missing URL or token, returns success rather than retry, so
        // WorkManager doesn't keep rerunning a job that has nothing to do.
        if (!sp.getBoolean(KEY_BACKUP_ENABLED, false)) return Result.success()
        val baseUrl = sp.getString(KEY_BACKUP_URL, null) ?: return Result.success()
        val token = sp.getString(KEY_BACKUP_TOKEN, null) ?: return Result.success()

        val dao = AppDatabase.get(applicationContext).paymentDao()
        // Only one batch is sent per run; whatever getUnsynced leaves out waits for a later run.
        val pending = dao.getUnsynced(limit = 200)
        if (pending.isEmpty()) return Result.success()

        val json = JSONObject().put("payments", JSONArray().apply {
            pending.forEach { put(it.toJson()) }
        }).toString()
        val body = json.toRequestBody("application/json".toMediaType())

        // Network or request errors → retry later.
        val resp = runCatching {
            client.newCall(
                Request.Builder()
                    .url("$baseUrl/sync")
                    .header("Authorization", "Bearer $token")
                    .post(body)
                    .build()
            ).execute()
        }.getOrNull() ?: return Result.retry()

        return resp.use { r ->
            if (!r.isSuccessful) {
                // 5xx → retry later; anything else → fail.
                return if (r.code in 500..599) Result.retry() else Result.failure()
            }
            // The ids come from the batch that was actually sent, so payments added during the
            // upload stay unsynced for the next run.
            dao.markSynced(pending.map { it.id }, System.currentTimeMillis())
            Result.success()
        }
    }

    /**
     * These keys define the upload payload, and the local id is sent as client_id.
     */
    private fun Payment.toJson(): JSONObject = JSONObject().apply {
        put("client_id", id)
        put("occurred_at", occurredAt)
        put("amount", amount)
        put("merchant", merchant)
        put("card_last4", cardLast4)
        put("source_type", sourceType)
        put("source_app", sourceApp)
        put("raw_text", rawText)
        put("latitude", latitude)
        put("longitude", longitude)
        put("accuracy_m", accuracyM)
        put("address", address)
        put("user_note", userNote)
    }

    companion object {
        private const val WORK_NAME = "elrelor_sync"
        const val KEY_BACKUP_ENABLED = "backup_enabled"
        const val KEY_BACKUP_URL = "backup_url"
        const val KEY_BACKUP_TOKEN = "backup_token"

        fun schedule(context: Context) {
            // Runs roughly every two hours, and KEEP preserves an existing schedule instead of
            // replacing it.
            val req = PeriodicWorkRequestBuilder<SyncWorker>(2, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, req
            )
        }
    }
}
