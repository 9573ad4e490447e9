/*
 * Places the SMS permission settings card in a lazy list entry, passing every holder and the view
 * model as they are, so this entry reads none of their values itself.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// SmsPermissionItem — lazy item wrapping the SMS, debug-log and test-unlock settings in an IosCard.
internal class SmsPermissionItem(
    private val smsEnabled: MutableState<Boolean>,
    private val onRequestSmsPermission: () -> Unit,
    private val vm: MainViewModel,
    private val debugLogs: MutableState<Boolean>,
    private val testProUnlock: State<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        IosCard {
            // The arguments are positional, so their order must match SettingsSmsPermissionCard's
            // parameter list.
            SettingsSmsPermissionCard(
                smsEnabled,
                onRequestSmsPermission,
                vm,
                debugLogs,
                testProUnlock
            )
        }
    }
}
