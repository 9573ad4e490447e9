/*
 * Lays out a column of import controls: an intro line, then one button per source, each followed
 * by an indented small hint, with a divider between the two sources.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrelor.app.R

// ImportCard — SMS and location import buttons, each with a hint.
internal class ImportCard(
    private val onImportSms: () -> Unit,
    private val onImportLocation: () -> Unit
) {
    /**
     * Draws into the caller's column without reading the scope argument, and each callback runs
     * only when its button is tapped.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            stringResource(R.string.import_intro),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Fixed 12 dp gap between the intro text and the first button.
        Spacer(Modifier.height(12.dp))
        TextButton(onImportSms) {
            Text(stringResource(R.string.import_sms_btn))
        }
        // The 12 dp start padding indents the hint under its button, and labelSmall sets it
        // smaller than the intro's bodySmall.
        Text(
            stringResource(R.string.import_sms_hint),
            Modifier.padding(start = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
        // The 8 dp vertical padding keeps the divider clear of the SMS hint and the location
        // button.
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        TextButton(onImportLocation) {
            Text(stringResource(R.string.import_loc_btn))
        }
        Text(
            stringResource(R.string.import_loc_hint),
            Modifier.padding(start = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
