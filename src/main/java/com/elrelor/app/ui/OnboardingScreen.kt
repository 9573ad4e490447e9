/*
 * Steps through a fixed list of onboarding pages, one at a time, and calls onDone when the user
 * skips or taps start on the last page. Each page is a title, a body and optional extra lines, and
 * the first page has no extra lines. The page index is the only state and is saved across
 * recreation. Storing completion and leaving this screen are left to the caller's onDone.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elrelor.app.R

/** Title, body and the lines under them, one entry a page. */
private val PAGES = listOf(
    Triple(R.string.onboard_1_title, R.string.onboard_1_body, emptyList()),
    Triple(R.string.onboard_2_title, R.string.onboard_2_body, listOf(R.string.onboard_2_step_1, R.string.onboard_2_step_2, R.string.onboard_2_step_3)),
    Triple(R.string.onboard_3_title, R.string.onboard_3_body, listOf(R.string.onboard_3_p1, R.string.onboard_3_p2, R.string.onboard_3_p3, R.string.onboard_3_p4)),
    Triple(R.string.onboard_4_title, R.string.onboard_4_body, listOf(R.string.onboard_4_hint)),
)

@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    var page by rememberSaveable { mutableIntStateOf(0) }
    // page always stays within PAGES. It only grows through the next button, which is shown only
    // below the last index.
    val (title, body, lines) = PAGES[page]
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center) {
        Text(stringResource(title), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(12.dp))
        Text(stringResource(body), style = MaterialTheme.typography.bodyLarge)
        lines.forEach { Text(stringResource(it), Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        Spacer(Modifier.height(32.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Before the last page the row holds skip and next. On the last page an empty Spacer
            // takes the first slot, so SpaceBetween still pushes the start button to the end.
            if (page < PAGES.lastIndex) {
                TextButton(onDone) { Text(stringResource(R.string.onboarding_skip)) }
                Button({ page++ }) { Text(stringResource(R.string.onboarding_next)) }
            } else {
                Spacer(Modifier)
                Button(onDone) { Text(stringResource(R.string.onboarding_start)) }
            }
        }
    }
}
