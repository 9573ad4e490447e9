/*
 * Forwards both import callbacks unchanged into a card built on each composition, and never uses
 * the LazyItemScope.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// ImportItem — lazy item wrapping ImportCard in an IosCard.
internal class ImportItem(
    private val onImportSms: () -> Unit,
    private val onImportLocation: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        IosCard {
            // `this` is IosCard's ColumnScope, handed to the card as its scope.
            ImportCard(onImportSms, onImportLocation)(this)
        }
    }
}
