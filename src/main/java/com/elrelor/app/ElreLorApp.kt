package com.elrelor.app

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.work.Configuration
import com.elrelor.app.data.Prefs
import com.elrelor.app.log.RemoteLogger
import com.elrelor.app.sync.RetentionWorker
import com.elrelor.app.sync.SyncWorker

/** Application entry point; applies the saved language, starts logging and schedules background work. */
class ElreLorApp : Application(), Configuration.Provider {
    // WorkManager initialises on demand from this, not from an androidx.startup provider.
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /**
     * Order matters: the saved language is applied before logging starts and the workers are
     * scheduled, and the logger is initialised before the first RemoteLogger.i call.
     */
    override fun onCreate() {
        super.onCreate()

        // Apply a saved in-app language only if no application locale has been set yet.
        val desired = Prefs(this).languageTag
        // A blank saved tag means no in-app choice, and a non-empty application locale is left
        // untouched, so an existing choice is never overwritten.
        if (desired.isNotBlank() && AppCompatDelegate.getApplicationLocales().isEmpty) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(desired))
        }

        RemoteLogger.init(this)
        SyncWorker.schedule(this)
        RetentionWorker.schedule(this)
        RemoteLogger.i("App", "ElreLorApp.onCreate")
    }
}
