/*
 * Fills a column with the retention explanation and a RetentionChips row bound to the shared
 * retention state and the Pro flag. Picking a chip writes the chosen days to both the local state
 * and the view model, and the second callback opens the paywall.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrelor.app.R

@Composable
internal fun ColumnScope.RetentionCardContent(retention: MutableIntState, isPro: State<Boolean>, vm: MainViewModel) {
    Text(
        stringResource(R.string.retention_desc),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    Spacer(Modifier.height(12.dp))
    RetentionChips(
        retention.intValue,
        isPro.value,
        { days ->
            retention.intValue = days
            // The same days value also goes to setRetention.
            vm.setRetention(days)
        },
        { vm.showPaywall() }
    )
}
