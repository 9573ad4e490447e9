/*
 * Shared building blocks for the settings, stats and permission screens: a rounded card, section
 * titles, a permission card, the Pro lock message, and pickers whose choices are fixed lists
 * inside each function. The pickers hold no state of their own. They show the value passed in and
 * report a tap through a callback, leaving the caller to store it.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elrelor.app.R

/** The rounded card that settings items sit in; tappable when [onClick] is set. */
@Composable
fun IosCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here. The outer padding is the gap around the card. Clip comes before
    // background and clickable, so both the fill and the ripple follow the rounded corners. The
    // inner padding insets the content inside the tappable area. Without onClick no click handling
    // is added, so a plain card takes no taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Gutter.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        content = content
    )
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall
    )
}

@Composable
fun BigPermissionCard(title: String, desc: String, ok: Boolean, onClick: () -> Unit) {
    IosCard(onClick = onClick) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(desc, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(8.dp))
        // The status line is green when ok and red otherwise; the whole card stays tappable either
        // way.
        Text(
            if (ok) "Granted" else stringResource(R.string.perm_tap_to_grant),
            color = colorResource(if (ok) R.color.ios_green else R.color.ios_red),
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Emits its texts and button straight into the caller's layout with no container of its own, so
 * the caller decides how they stack.
 */
@Composable
fun ProGate(onUpgrade: () -> Unit) {
    Text(stringResource(R.string.stats_pro_lock_title), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Text(stringResource(R.string.stats_pro_lock_body), color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(12.dp))
    Button(onUpgrade) { Text(stringResource(R.string.action_upgrade)) }
}

/** "" follows the system language. */
@Composable
fun LanguagePicker(tag: String, onChange: (String) -> Unit) {
    // Each pair is a language tag and its label. A row is selected only when its tag equals tag
    // exactly, so any other stored value leaves no row selected.
    listOf("" to stringResource(R.string.language_system), "en" to "English", "ko" to "한국어").forEach { (t, label) ->
        Row(
            Modifier.fillMaxWidth().selectable(tag == t, onClick = { onChange(t) }),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onClick is null, so the radio button takes no taps of its own and the selectable row
            // handles the whole click.
            RadioButton(tag == t, onClick = null)
            Text(label, Modifier.padding(start = 8.dp, top = 10.dp, bottom = 10.dp))
        }
    }
}

/** Retention in days; 0 keeps every payment. One year and unlimited are Pro. */
@Composable
fun RetentionChips(days: Int, isPro: Boolean, onSelect: (Int) -> Unit, onLocked: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each entry is label, days and whether it needs Pro. With isPro false, tapping the
        // one-year chip calls onLocked and leaves days unchanged. A days value not in this list,
        // such as 90, selects no chip.
        listOf(
            Triple(R.string.retention_1m, 30, false),
            Triple(R.string.retention_6m, 180, false),
            Triple(R.string.retention_1y, 365, true),
            Triple(R.string.retention_unlimited, 0, true),
        ).forEach { (label, d, pro) ->
            val locked = pro && !isPro
            FilterChip(
                selected = days == d,
                onClick = { if (locked) onLocked() else onSelect(d) },
                label = { Text(stringResource(label)) },
                trailingIcon = if (locked) { { Icon(Icons.Filled.Lock, contentDescription = null) } } else null
            )
        }
    }
}

@Composable
fun SettingsSmsPermissionCard(
    smsEnabled: MutableState<Boolean>,
    onRequestSmsPermission: () -> Unit,
    vm: MainViewModel,
    debugLogs: MutableState<Boolean>,
    testProUnlock: State<Boolean>
) {
    // Turning the switch on only asks for permission and leaves the state alone, so the caller
    // sets smsEnabled once permission is granted. Turning it off updates the local state and the
    // view model at once.
    SwitchRow(R.string.opt_sms_title, R.string.opt_sms_desc, smsEnabled.value) { on ->
        if (on) onRequestSmsPermission() else {
            smsEnabled.value = false
            vm.setSmsEnabled(false)
        }
    }
    SwitchRow(R.string.opt_debug_title, R.string.opt_debug_desc, debugLogs.value) { on ->
        debugLogs.value = on
        vm.setDebugLogs(on)
    }
    // The switch shows testProUnlock as given, so it moves only once the view model's state
    // changes.
    SwitchRow(R.string.opt_test_pro_title, R.string.opt_test_pro_desc, testProUnlock.value, vm::setTestProUnlock)
}

@Composable
private fun SwitchRow(title: Int, desc: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The text column takes the remaining width, which pushes the switch to the end of the
        // row.
        Column(Modifier.weight(1f)) {
            Text(stringResource(title), fontWeight = FontWeight.SemiBold)
            Text(stringResource(desc), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Switch(checked, onChange)
    }
}
