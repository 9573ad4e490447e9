/*
 * Two modal bottom sheets whose visibility lives in the view model. MainScreen composes each one
 * while its flag is true, and every way of closing one calls the matching hide method. The paywall
 * lists the Pro features and the price and starts the purchase through the view model. The
 * location import sheet explains how to export location history and requires an agreement checkbox
 * before a file can be picked. It then passes the picked document to the view model for import.
 */
package com.elrelor.app.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elrelor.app.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaywallSheet(vm: MainViewModel) {
    // Swiping down or tapping outside calls hidePaywall, which clears the flag MainScreen reads.
    ModalBottomSheet(onDismissRequest = vm::hidePaywall) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp)) {
            Text(stringResource(R.string.paywall_title), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.paywall_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(12.dp))
            // Each feature is drawn as a check mark followed by its string.
            listOf(
                R.string.paywall_feature_category, R.string.paywall_feature_stats, R.string.paywall_feature_unlimited,
                R.string.paywall_feature_cloud, R.string.paywall_feature_no_ads, R.string.paywall_feature_subscription,
            ).forEach { Text("✓ " + stringResource(it), Modifier.padding(vertical = 2.dp)) }
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.paywall_price_label), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Amount and unit come from separate strings, joined by a space.
            Text(
                stringResource(R.string.paywall_price) + " " + stringResource(R.string.paywall_price_unit),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            Text(stringResource(R.string.paywall_price_note), style = MaterialTheme.typography.bodySmall)
            // The sheet does not close itself here; its visibility is left to the view model.
            Button(vm::purchasePro, Modifier.fillMaxWidth().padding(vertical = 12.dp)) { Text(stringResource(R.string.paywall_buy)) }
            Text(stringResource(R.string.paywall_disclaimer), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationImportSheet(vm: MainViewModel) {
    val context = LocalContext.current
    // Not saved, so the box starts unchecked each time the sheet is composed anew.
    var agreed by remember { mutableStateOf(false) }
    // The sheet closes once the file is picked: closing it earlier would drop this launcher and its result.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(vm::importLocationHistory)
        // Runs for a pick and for a cancel, whose uri is null. Either way the sheet closes, but
        // only a pick is imported.
        vm.hideLocationImport()
    }
    ModalBottomSheet(onDismissRequest = vm::hideLocationImport) {
        // Scrolls because the instructions can be taller than the sheet.
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp).verticalScroll(rememberScrollState())) {
            Text(stringResource(R.string.sheet_title), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.sheet_intro), Modifier.padding(vertical = 8.dp))
            Text(stringResource(R.string.sheet_howto), fontWeight = FontWeight.SemiBold)
            listOf(
                R.string.sheet_step_1, R.string.sheet_step_2, R.string.sheet_step_3,
                R.string.sheet_step_4, R.string.sheet_step_5, R.string.sheet_step_6,
            ).forEach { Text(stringResource(it), Modifier.padding(vertical = 2.dp)) }
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.sheet_warning_title), fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.error)
            Text(stringResource(R.string.sheet_warning_body), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.sheet_assurance_title), fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.sheet_assurance_body), style = MaterialTheme.typography.bodySmall)
            // The whole row toggles the box. The checkbox takes no clicks of its own, so one tap
            // changes the state once.
            Row(Modifier.toggleable(agreed) { agreed = it }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(agreed, onCheckedChange = null)
                Text(stringResource(R.string.sheet_agree))
            }
            // Opens a fixed web address in whatever app handles ACTION_VIEW.
            OutlinedButton(
                { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://takeout.google.com/"))) },
                Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.sheet_btn_takeout)) }
            // Enabled only once the box is ticked; the picker offers JSON documents only.
            Button(
                { pickFile.launch(arrayOf("application/json")) },
                Modifier.fillMaxWidth(),
                enabled = agreed
            ) { Text(stringResource(R.string.sheet_btn_pick)) }
            TextButton(vm::hideLocationImport, Modifier.fillMaxWidth()) { Text(stringResource(R.string.sheet_btn_close)) }
        }
    }
}
