/*
 * Drives the timeline screen under Robolectric. It seeds two payments straight into the database,
 * starts the app, and reads the Compose semantics tree to check that rows appear newest first. It
 * then saves a note on one row and deletes the other, confirming each change in both the DAO and
 * the UI.
 */
package com.elrelor.app.ui

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.elrelor.app.R
import com.elrelor.app.data.AppDatabase
import com.elrelor.app.payment
import com.elrelor.app.resetApp
import com.elrelor.app.startApp
import com.elrelor.app.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimelineTest {
    /**
     * An empty rule hosts no content itself, so node queries only work after startApp has launched
     * the UI.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val dao by lazy { AppDatabase.get(app).paymentDao() }

    @After fun tearDown() = resetApp()

    @Test
    fun listsNewestFirstSavesANoteAndDeletes() {
        val now = System.currentTimeMillis()
        // The offsets are two hours and one hour before now, and the older row is inserted first.
        // Newest-first order on screen therefore cannot come from insertion order.
        val older = runBlocking { dao.insert(payment(now - 7_200_000, merchant = "Older Cafe")) }
        val newer = runBlocking { dao.insert(payment(now - 3_600_000, merchant = "Newer Mart")) }
        startApp()
        // fetchSemanticsNodes returns matches in tree order, so the mapped list mirrors the
        // on-screen order.
        val rows = compose.onAllNodes(hasText("Older Cafe") or hasText("Newer Mart"))
        waitUntil { rows.fetchSemanticsNodes().size == 2 }
        assertEquals(listOf("Newer Mart", "Older Cafe"), rows.fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].first().text })

        compose.onNodeWithText("Older Cafe").performClick()
        // onNode fails unless exactly one node matches, so this assumes the opened row shows a
        // single editable field.
        compose.onNode(hasSetTextAction()).performTextInput("team lunch")
        compose.onNodeWithText(app.getString(R.string.action_save)).performClick()
        // The DAO is polled because the save completes asynchronously, after the click returns.
        waitUntil { runBlocking { dao.getById(older)?.userNote } == "team lunch" }
        // The unmerged tree is searched because the note text may be merged into its row's
        // semantics.
        compose.onNodeWithText("team lunch", useUnmergedTree = true).assertIsDisplayed()

        compose.onNodeWithText("Newer Mart").performClick()
        compose.onNodeWithText(app.getString(R.string.action_delete)).performClick()
        waitUntil { runBlocking { dao.getById(newer) } == null }
        compose.onNodeWithText("Newer Mart").assertDoesNotExist()
    }
}
