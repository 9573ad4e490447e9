/*
 * Shows the notification-access card in a lazy list, handing BigPermissionCard the localized
 * texts, the granted flag and one click callback that stays the same whether or not access is
 * granted.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrelor.app.R

@Composable
internal fun LazyItemScope.NotifPermissionItem(notifOk: Boolean, onOpenNotifAccess: () -> Unit) {
    BigPermissionCard(
        stringResource(R.string.perm_notif_title),
        stringResource(R.string.perm_notif_desc),
        notifOk,
        onOpenNotifAccess
    )
}
