/*
 * Bridges the Ledger and Settings screens to the payment database, the preferences store and the
 * import, export and backup helpers. Payments stream from the DAO into a StateFlow that stays
 * active for five seconds after the last collector leaves. Sheet visibility, Pro status and a
 * single message are held in private mutable flows and exposed read-only. Longer work runs inside
 * viewModelScope on the IO dispatcher, then posts a localized result to the toast flow. Settings
 * setters write straight through to Prefs.
 */
package com.elrelor.app.ui

import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elrelor.app.R
import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.CsvExporter
import com.elrelor.app.data.LocationHistoryImporter
import com.elrelor.app.data.Payment
import com.elrelor.app.data.PaymentDao
import com.elrelor.app.data.Prefs
import com.elrelor.app.data.SmsImporter
import com.elrelor.app.log.RemoteLogger
import com.elrelor.app.sync.BackupClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Owns all data-facing state for the Ledger/Settings UI.
 */
class MainViewModel(app: Application) : AndroidViewModel(app) {

    private val dao = AppDatabase.get(app).paymentDao()
    val prefs = Prefs(app)

    /** All captured payments. */
    val payments: StateFlow<List<Payment>> = dao.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Single-shot user-facing message (import result, export result, etc). */
    private val _toast = MutableStateFlow<String?>(null)
    /**
     * Holds only the latest message, so a newer one replaces any that has not been shown yet.
     * StateFlow skips equal values, so the UI must call consumeToast after showing a message, or
     * the same text could not be shown again.
     */
    val toast: StateFlow<String?> = _toast.asStateFlow()

    fun consumeToast() {
        _toast.value = null
    }

    // -------------------------------------------------------------------
    // Sheet visibility (paywall, location-history import).
    // -------------------------------------------------------------------

    private val _locationImportVisible = MutableStateFlow(false)
    val locationImportVisible: StateFlow<Boolean> = _locationImportVisible.asStateFlow()

    private val _paywallVisible = MutableStateFlow(false)
    val paywallVisible: StateFlow<Boolean> = _paywallVisible.asStateFlow()

    fun showLocationImport() {
        _locationImportVisible.value = true
    }

    fun hideLocationImport() {
        _locationImportVisible.value = false
    }

    fun showPaywall() {
        _paywallVisible.value = true
    }

    fun hidePaywall() {
        _paywallVisible.value = false
    }

    // -------------------------------------------------------------------
    // Pro entitlement. [purchasePro] marks Pro as owned locally; the test
    // switch ([setTestProUnlock]) also counts as Pro while it is enabled.
    // -------------------------------------------------------------------

    private val _isPro = MutableStateFlow(prefs.isPro || prefs.testProUnlock)
    /**
     * Starts true if either the stored purchase flag or the test switch is set. setTestProUnlock
     * recomputes it, and purchasePro sets it to true outright.
     */
    val isPro: StateFlow<Boolean> = _isPro.asStateFlow()

    private val _testProUnlock = MutableStateFlow(prefs.testProUnlock)
    val testProUnlock: StateFlow<Boolean> = _testProUnlock.asStateFlow()

    /**
     * Resolves a string resource against the application context and fills in any format
     * arguments.
     */
    private fun text(id: Int, vararg args: Any?): String =
        getApplication<Application>().getString(id, *args)

    fun completeOnboarding() {
        prefs.onboardingDone = true
    }

    fun setTestProUnlock(enabled: Boolean) {
        prefs.testProUnlock = enabled
        _testProUnlock.value = enabled
        // Recomputes from the stored purchase flag, so turning the switch off keeps Pro for a user
        // who bought it. With isPro false and enabled false, the result is false.
        _isPro.value = prefs.isPro || enabled
    }

    fun purchasePro() {
        prefs.isPro = true
        _isPro.value = true
        hidePaywall()
        _toast.value = text(R.string.toast_pro_activated)
    }

    fun updateNote(id: Long, note: String) = viewModelScope.launch {
        // An id with no row is skipped without any message. copy changes only the note and keeps
        // every other field of the stored row.
        dao.getById(id)?.let { dao.update(it.copy(userNote = note)) }
    }

    fun delete(id: Long) = viewModelScope.launch { dao.deleteById(id) }

    fun deleteAll() = viewModelScope.launch { dao.deleteAll() }

    /**
     * Writes the current payments to [uri] as CSV and reports the exported
     * count via the toast flow.
     */
    fun exportCsv(uri: Uri) = viewModelScope.launch {
        val count = withContext(Dispatchers.IO) {
            // Exports the list that payments holds at the moment of the call. Rows that change
            // during the write are not included.
            CsvExporter.export(getApplication(), uri, payments.value)
        }
        _toast.value = text(R.string.toast_csv_done, count)
    }

    /**
     * Registers this device with the backup server at [baseUrl]. The URL is
     * stored first; on success the token is stored and backup is enabled.
     */
    fun registerBackup(baseUrl: String) = viewModelScope.launch {
        if (baseUrl.isBlank()) {
            _toast.value = text(R.string.toast_no_url)
            return@launch
        }
        // Saved before the network call, so the URL is kept even when registration fails.
        prefs.backupUrl = baseUrl
        val r = withContext(Dispatchers.IO) {
            BackupClient.register(baseUrl, prefs.deviceId, Build.MODEL)
        }
        // A success flag without a token counts as a failure. A null error is shown as an empty
        // string.
        if (r.success && r.token != null) {
            prefs.backupToken = r.token
            prefs.backupEnabled = true
            _toast.value = text(R.string.toast_register_ok)
        } else {
            _toast.value = text(R.string.toast_register_fail, r.error ?: "")
        }
    }

    fun setBackupEnabled(enabled: Boolean) {
        prefs.backupEnabled = enabled
    }

    fun setSmsEnabled(enabled: Boolean) {
        prefs.smsCaptureEnabled = enabled
    }

    fun setDebugLogs(enabled: Boolean) {
        prefs.debugLogsEnabled = enabled
        // Also switches the logger at once, so the change applies without waiting for the
        // preference to be read again.
        RemoteLogger.enabled = enabled
    }

    fun setRetention(days: Int) {
        prefs.retentionDays = days
    }

    /** Imports payments from the SMS inbox still stored on the device and
     * reports the imported, scanned and duplicate counts. */
    fun importPastSms() = viewModelScope.launch {
        // This progress text stays until the import finishes, and then the result message replaces
        // it.
        _toast.value = text(R.string.toast_importing_sms)
        val r = withContext(Dispatchers.IO) { SmsImporter.importInbox(getApplication()) }
        _toast.value = text(R.string.toast_imported_sms, r.imported, r.scanned, r.duplicates)
    }

    /**
     * Imports a location history file picked by the user and matches its
     * locations to already-captured payments, reporting the matched and
     * unmatched counts.
     */
    fun importLocationHistory(uri: Uri) = viewModelScope.launch {
        _toast.value = text(R.string.toast_importing_loc)
        val r = withContext(Dispatchers.IO) {
            LocationHistoryImporter.importAndMatch(getApplication(), uri)
        }
        // The matched and unmatched counts come from the helper's result and are formatted into
        // the resource string in that order.
        _toast.value = text(R.string.toast_imported_loc, r.matched, r.unmatched)
    }
}
