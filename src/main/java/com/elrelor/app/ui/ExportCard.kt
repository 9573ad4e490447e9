package com.elrelor.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.elrelor.app.R

// ExportCard — CSV export and a delete button that opens the delete confirmation.
internal class ExportCard(
    private val onExportCsv: () -> Unit,
    private val confirmDelete: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // CSV export is forwarded directly; no confirmation is asked for it.
        TextButton(onExportCsv) {
            Text(stringResource(R.string.action_export_csv))
        }
        HorizontalDivider()
        // The click lambda is remembered without keys, so it keeps the first confirmDelete
        // it captured.
        TextButton(
            remember {
                {
                    // This only sets the confirmation flag; the button deletes nothing itself.
                    confirmDelete.value = true
                }
            }
        ) {
            Text(stringResource(R.string.action_delete_all))
        }
    }
}
