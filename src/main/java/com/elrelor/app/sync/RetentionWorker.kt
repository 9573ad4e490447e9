/*
 * Prunes old payments on a daily schedule: schedule registers one unique periodic job, and each
 * run reads the retention setting, turns it into a timestamp cutoff and passes that cutoff to the
 * payment DAO's deleteOlderThan.
 */
package com.elrelor.app.sync

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Prefs

import java.util.concurrent.TimeUnit

/** Daily job that deletes local payments older than the configured retention
 *  window. Runs offline — no constraints needed.
 *
 *  If retention is 0 or less, nothing is deleted. */
class RetentionWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val days = Prefs(applicationContext).retentionDays
        if (days <= 0) return Result.success()
        // The Long factors keep the millisecond arithmetic out of Int range; a 30-day setting
        // gives a cutoff 2,592,000,000 ms before now.
        val cutoffMs = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L
        AppDatabase.get(applicationContext).paymentDao().deleteOlderThan(cutoffMs)
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "elrelor_retention"

        fun schedule(context: Context) {
            val req = PeriodicWorkRequestBuilder<RetentionWorker>(1, TimeUnit.DAYS).build()
            // KEEP leaves an already-enqueued job untouched, so repeated calls don't restart its
            // daily period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, req
            )
        }
    }
}
