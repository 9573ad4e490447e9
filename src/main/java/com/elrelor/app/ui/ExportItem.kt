/*
 * Renders the export and delete-all actions as one lazy list entry, and forwards both holders
 * unchanged.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// ExportItem — lazy item wrapping ExportCard in an IosCard.
internal class ExportItem(
    private val onExportCsv: () -> Unit,
    private val confirmDelete: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        IosCard {
            // A new ExportCard is built on each composition, and `this` is the ColumnScope that
            // IosCard supplies.
            ExportCard(onExportCsv, confirmDelete)(this)
        }
    }
}
