package com.elrelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

// SettingsRetentionItem — lazy item wrapping the retention setting in an IosCard.
internal class SettingsRetentionItem(
    private val retention: MutableIntState,
    private val isPro: State<Boolean>,
    private val vm: MainViewModel
) {
    /**
     * The item scope is unused; the state holders are passed on as they are, so this item never
     * reads their values.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        IosCard {
            RetentionCardContent(retention, isPro, vm)
        }
    }
}
