/*
 * Builds the settings list and handles every system interaction it needs: permission requests,
 * system settings pages, the CSV export file picker and the app language. Permission states are
 * read again on every resume, because the user changes them in system settings outside the app.
 * Option values are copied from prefs into local state once. Each change then updates both the
 * local copy and the view model or prefs, so the controls respond at once. The delete-all dialog
 * and the backup card act through the same view model.
 */
package com.elrelor.app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.elrelor.app.R
import com.elrelor.app.location.LocationFetcher

@Composable
fun SettingsScreen(vm: MainViewModel) {
    val context = LocalContext.current
    var notifOk by remember { mutableStateOf(false) }
    var locationOk by remember { mutableStateOf(false) }
    // Runs on each resume, including the return from a system settings page, so both flags reflect
    // what the user just changed; pausing needs no cleanup.
    LifecycleResumeEffect(Unit) {
        notifOk = context.packageName in NotificationManagerCompat.getEnabledListenerPackages(context)
        locationOk = LocationFetcher.hasLocationPermission(context)
        onPauseOrDispose { }
    }
    val isPro = vm.isPro.collectAsState()
    val testProUnlock = vm.testProUnlock.collectAsState()
    // Remembered once per entry into this screen, so a value changed elsewhere while the screen is
    // shown is not picked up until it is composed again.
    val smsEnabled = remember { mutableStateOf(vm.prefs.smsCaptureEnabled) }
    val debugLogs = remember { mutableStateOf(vm.prefs.debugLogsEnabled) }
    val retention = remember { mutableIntStateOf(vm.prefs.retentionDays) }
    val languageTag = remember { mutableStateOf(vm.prefs.languageTag) }
    val confirmDelete = remember { mutableStateOf(false) }

    // A cancelled request gives an empty result, which counts as denied, as does refusing either
    // permission. The state is set only on a grant, but a toast shows either way.
    val smsCapturePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val granted = result.isNotEmpty() && result.values.all { it }
        if (granted) {
            vm.setSmsEnabled(true)
            smsEnabled.value = true
        }
        toast(context, if (granted) R.string.toast_sms_on else R.string.toast_sms_denied)
    }
    val smsImportPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.importPastSms() else toast(context, R.string.toast_sms_denied)
    }
    // The result itself is ignored and the permission is checked again, so a partial grant such as
    // coarse only is judged by hasLocationPermission.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        locationOk = LocationFetcher.hasLocationPermission(context)
    }
    // A null uri means the user closed the picker, and nothing is exported.
    val exportDocument = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        uri?.let(vm::exportCsv)
    }
    // The tag is saved before the locales are applied, because applying them can recreate the
    // activity. An empty tag gives an empty locale list, which returns the app to the system
    // language.
    val onLanguageChange: (String) -> Unit = { tag ->
        vm.prefs.languageTag = tag
        AppCompatDelegate.setApplicationLocales(
            if (tag.isEmpty()) LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(tag)
        )
    }
    // With READ_SMS already held the import starts directly; otherwise it starts from the
    // permission result.
    val onImportSms: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            vm.importPastSms()
        } else {
            smsImportPermission.launch(Manifest.permission.READ_SMS)
        }
    }

    LazyColumn(Modifier.fillMaxSize()) {
        section(R.string.section_critical)
        item {
            NotifPermissionItem(notifOk) { context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) }
        }
        item {
            LocationPermissionItem(
                locationOk,
                onOpenAppDetails = {
                    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
                },
                onRequestLocation = {
                    locationPermission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                }
            )
        }
        item { SettingsProItem(isPro, vm) }
        section(R.string.section_options)
        item {
            SmsPermissionItem(
                smsEnabled,
                { smsCapturePermission.launch(arrayOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)) },
                vm,
                debugLogs,
                testProUnlock
            )(this)
        }
        section(R.string.section_retention)
        item { SettingsRetentionItem(retention, isPro, vm)(this) }
        section(R.string.section_language)
        item { LanguagePickerItem(onLanguageChange, languageTag)(this) }
        section(R.string.section_import)
        item { ImportItem(onImportSms, vm::showLocationImport)(this) }
        section(R.string.section_data)
        // elrelor.csv is only the suggested name; the user can change it in the picker.
        item { ExportItem({ exportDocument.launch("elrelor.csv") }, confirmDelete)(this) }
        item { BackupCard(vm) }
    }

    // Shown while confirmDelete is true. Confirming deletes through the view model and closes the
    // dialog, while dismissing or cancelling only closes it.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text(stringResource(R.string.delete_all_title)) },
            text = { Text(stringResource(R.string.delete_all_body)) },
            confirmButton = {
                TextButton({ vm.deleteAll(); confirmDelete.value = false }) { Text(stringResource(R.string.action_delete_all)) }
            },
            dismissButton = {
                TextButton({ confirmDelete.value = false }) { Text(stringResource(R.string.action_cancel)) }
            }
        )
    }
}

/**
 * Adds a section header as its own list item, with the screen gutter on both sides.
 */
private fun LazyListScope.section(title: Int) = item {
    SectionTitle(stringResource(title), Modifier.padding(start = Gutter.dp, end = Gutter.dp, top = 20.dp, bottom = 4.dp))
}

private fun toast(context: Context, text: Int) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/** Backup server registration; the labels have no string ids. */
@Composable
private fun BackupCard(vm: MainViewModel) {
    // Seeded from prefs once; edits stay local until Register sends the current text.
    var url by remember { mutableStateOf(vm.prefs.backupUrl) }
    // Registration turns backup on, and ends with a toast: read the setting again then.
    val toast by vm.toast.collectAsState()
    // Keyed on toast, so each new message rebuilds this state from prefs, and the switch picks up
    // a change made by registration.
    var enabled by remember(toast) { mutableStateOf(vm.prefs.backupEnabled) }
    IosCard {
        SectionTitle("Backup")
        OutlinedTextField(url, { url = it }, Modifier.fillMaxWidth(), label = { Text("Server URL") }, singleLine = true)
        Button({ vm.registerBackup(url) }, Modifier.padding(top = 8.dp)) { Text("Register") }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Automatic backup", Modifier.weight(1f))
            Switch(enabled, { enabled = it; vm.setBackupEnabled(it) })
        }
    }
}
