/*
 * Sets the app theme: one light color scheme built from color resources, the default typography,
 * and the shared horizontal margin, a plain Int turned into dp at each use with Gutter.dp.
 */
package com.elrelor.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.elrelor.app.R

/** Horizontal margin of the screens, in dp. */
internal const val Gutter = 16

internal val Typography = Typography()

@Composable
fun ElreLorTheme(content: @Composable () -> Unit) {
    // Roles not set here keep the lightColorScheme defaults, and the same scheme is used whatever
    // the system theme is.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = colorResource(R.color.ios_blue),
            background = colorResource(R.color.ios_bg),
            onBackground = colorResource(R.color.ios_label),
            surface = colorResource(R.color.ios_card),
            onSurface = colorResource(R.color.ios_label),
            onSurfaceVariant = colorResource(R.color.ios_secondary_label),
            outlineVariant = colorResource(R.color.ios_separator),
            error = colorResource(R.color.ios_red),
        ),
        typography = Typography,
        content = content
    )
}
