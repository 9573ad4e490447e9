/*
 * Checks a first launch from start to finish. Onboarding shows its first page, three Next taps
 * reach the fourth, and Start records onboardingDone in Prefs and shows the payments tab. The test
 * then visits stats and settings, and last checks that launching enqueued the two unique
 * background works. resetApp after each test tears down the activity and the cached singletons, so
 * the next test starts fresh.
 */
package com.elrelor.app

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.elrelor.app.data.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Lazy, so the context is read after Robolectric has created this test's Application.
     */
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }

    @After fun tearDown() = resetApp()

    @Test
    fun firstLaunchShowsOnboardingThenTabsAndSchedulesWorkers() {
        launch()
        compose.onNodeWithText(app.getString(R.string.onboard_1_title)).assertIsDisplayed()
        // Three taps move from page one to page four.
        repeat(3) { compose.onNodeWithText(app.getString(R.string.onboarding_next)).performClick() }
        compose.onNodeWithText(app.getString(R.string.onboard_4_title)).assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.onboarding_start)).performClick()
        assertTrue(Prefs(app).onboardingDone)

        compose.onNodeWithText(app.getString(R.string.title_payments)).assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.nav_stats)).performClick()
        compose.onNodeWithText(app.getString(R.string.title_stats)).assertIsDisplayed()
        // Matched as literal text, not through a string resource.
        compose.onNodeWithText("This month").assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.nav_settings), useUnmergedTree = true).performClick()
        compose.onNodeWithText(app.getString(R.string.section_critical)).assertIsDisplayed()

        val work = WorkManager.getInstance(app)
        for (name in listOf("elrelor_sync", "elrelor_retention")) {
            // single() fails when a name has no work or more than one, so each name must be
            // enqueued exactly once.
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork(name).get().single().state)
        }
    }
}
