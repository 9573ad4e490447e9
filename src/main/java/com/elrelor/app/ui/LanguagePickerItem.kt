/*
 * Shows the language picker as one lazy list entry, passing the shared tag holder through so that
 * picks update the caller's state.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// LanguagePickerItem — lazy item wrapping the language picker in an IosCard.
internal class LanguagePickerItem(
    private val onLanguageChange: (String) -> Unit,
    private val languageTag: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        IosCard {
            // A new card is built on each composition, and `this` is IosCard's ColumnScope.
            LanguagePickerCard(onLanguageChange, languageTag)(this)
        }
    }
}
