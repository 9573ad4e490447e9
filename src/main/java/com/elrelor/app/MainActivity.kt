/*
 * Hosts the whole Compose UI in one activity. The activity holds a single MainViewModel and hands
 * it to MainScreen, which shows onboarding until it is finished and then the three-tab scaffold.
 * Toasts, the paywall sheet and the location import sheet are all driven by state flows on the
 * view model, so a screen raises them by changing view model state rather than by calling UI code.
 * The selected tab and the onboarding flag are kept with rememberSaveable, so they survive
 * recreation such as a rotation or a language change.
 */
package com.elrelor.app

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elrelor.app.ui.ElreLorTheme
import com.elrelor.app.ui.Gutter
import com.elrelor.app.ui.LocationImportSheet
import com.elrelor.app.ui.MainViewModel
import com.elrelor.app.ui.OnboardingScreen
import com.elrelor.app.ui.PaywallSheet
import com.elrelor.app.ui.SettingsScreen
import com.elrelor.app.ui.StatsScreen
import com.elrelor.app.ui.TimelineScreen

/** An AppCompatActivity, so that the language applied through AppCompatDelegate takes effect. */
class MainActivity : AppCompatActivity() {
    /**
     * Obtained through viewModels(), so the same instance outlives activity recreation and every
     * screen below shares it.
     */
    private val vm: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ElreLorTheme { MainScreen(vm) } }
    }
}

@Composable
private fun MainScreen(vm: MainViewModel) {
    val context = LocalContext.current
    val toast by vm.toast.collectAsState()
    // Keyed on the message, so the effect runs again for each new value and shows nothing for
    // null; consumeToast is called after showing so the view model can clear it.
    LaunchedEffect(toast) {
        toast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            vm.consumeToast()
        }
    }
    // Seeded from the stored flag only on first composition. After that the saved local flag
    // decides, so finishing onboarding switches screens at once without reading prefs again.
    var onboarded by rememberSaveable { mutableStateOf(vm.prefs.onboardingDone) }
    if (!onboarded) {
        OnboardingScreen {
            vm.completeOnboarding()
            onboarded = true
        }
        // Returning early keeps the tabs and both sheets out of the composition during onboarding,
        // so neither sheet can open over it.
        return
    }
    Tabs(vm)
    // Each sheet is composed only while its view model flag is true, and after Tabs, so it appears
    // over the tab content.
    if (vm.paywallVisible.collectAsState().value) PaywallSheet(vm)
    if (vm.locationImportVisible.collectAsState().value) LocationImportSheet(vm)
}

/**
 * Each entry holds the bottom bar label, the header title and the icon. An entry's position is the
 * index kept in tab and matched by the when below.
 */
private val TABS = listOf(
    Triple(R.string.nav_timeline, R.string.title_payments, Icons.AutoMirrored.Filled.List),
    Triple(R.string.nav_stats, R.string.title_stats, Icons.Filled.PieChart),
    Triple(R.string.nav_settings, R.string.title_settings, Icons.Filled.Settings),
)

@Composable
private fun Tabs(vm: MainViewModel) {
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Collected on every tab, so CSV export (which reads vm.payments) sees the current rows.
    val payments by vm.payments.collectAsState()
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            NavigationBar {
                // The title is skipped here; only the selected tab's title is read, for the
                // header.
                TABS.forEachIndexed { i, (label, _, icon) ->
                    NavigationBarItem(
                        selected = tab == i,
                        onClick = { tab = i },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(stringResource(label)) }
                    )
                }
            }
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            Text(
                stringResource(TABS[tab].second),
                Modifier.padding(horizontal = Gutter.dp, vertical = 12.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            // The branches must follow the order of TABS: index 2, or any other value, shows
            // settings.
            when (tab) {
                0 -> TimelineScreen(vm)
                1 -> StatsScreen(payments, vm.isPro.collectAsState().value, vm::showPaywall)
                else -> SettingsScreen(vm)
            }
        }
    }
}
