/*
 * Draws the Pro upgrade card in a lazy list, reading isPro.value on each recomposition to pick
 * between two states. While not Pro, the card gets a click handler that calls vm.showPaywall,
 * shows the upgrade title and body, and ends in a chevron. Once Pro, the active title and body are
 * shown, the chevron is dropped and the click handler is null.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elrelor.app.R

// Pro card: opens the paywall only while the user is not Pro.
@Composable
internal fun LazyItemScope.SettingsProItem(isPro: State<Boolean>, vm: MainViewModel) {
    // IosCard is given null rather than a no-op lambda when the user is Pro.
    val onClick: (() -> Unit)? = if (!isPro.value) {
        { vm.showPaywall() }
    } else {
        null
    }
    IosCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("\u2728", style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the glyph and spacer, which
            // pushes the optional chevron to the row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(if (isPro.value) R.string.pro_active_title else R.string.pro_card_title),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    stringResource(if (isPro.value) R.string.pro_active_body else R.string.pro_card_body),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The chevron appears only in the non-Pro state, the same case in which onClick is
            // non-null.
            if (!isPro.value) {
                // With a null contentDescription, accessibility services treat the icon as
                // decorative and skip it.
                Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = Color.Gray)
            }
        }
    }
}
