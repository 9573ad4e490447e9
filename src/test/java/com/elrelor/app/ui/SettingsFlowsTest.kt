/*
 * Drives the settings screen and its view model in Robolectric. The tests cover: the SMS capture
 * switch with permission denied and then granted; retention choices and the paywall; the language
 * picker; importing past SMS from a fake inbox provider; CSV export through a returned document
 * Uri; deleting everything; and buying Pro from the stats tab. openSettings starts the app past
 * onboarding and taps the settings tab, and click taps a node by string resource. Results are read
 * back from Prefs, the database, toasts and the UI. A tall window keeps more of the settings
 * screen laid out at once.
 */
package com.elrelor.app.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.elrelor.app.R
import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Prefs
import com.elrelor.app.payment
import com.elrelor.app.resetApp
import com.elrelor.app.startApp
import com.elrelor.app.waitUntil
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2600dp")
class SettingsFlowsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val prefs by lazy { Prefs(app) }
    private val dao by lazy { AppDatabase.get(app).paymentDao() }

    @After fun tearDown() = resetApp()

    private fun openSettings(): Activity = startApp().also {
        compose.onNodeWithText(app.getString(R.string.nav_settings), useUnmergedTree = true).performClick()
    }

    private fun click(id: Int) = compose.onNodeWithText(app.getString(id)).performClick()

    @Test
    fun smsSwitchRefusedThenGranted() {
        val activity = openSettings()
        // Takes the first toggleable node, which this test treats as the SMS switch.
        val smsSwitch = compose.onAllNodes(isToggleable())[0]
        smsSwitch.performClick()
        // The shadow records the permission request instead of showing a system dialog.
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the request as the system would, denying every permission that was asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        compose.waitForIdle()
        assertEquals(app.getString(R.string.toast_sms_denied), ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.smsCaptureEnabled)
        // Denial leaves both the stored flag and the switch off.
        smsSwitch.assertIsOff()

        // With the permissions already granted, the second tap turns capture on without a new
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
        smsSwitch.performClick()
        compose.waitForIdle()
        assertEquals(app.getString(R.string.toast_sms_on), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun freeRetentionIsStoredAndLockedOneOpensPaywall() {
        openSettings()
        click(R.string.retention_1m)
        assertEquals(30, prefs.retentionDays)
        // A locked option opens the paywall instead of being stored.
        click(R.string.retention_1y)
        compose.onNodeWithText(app.getString(R.string.paywall_buy)).assertIsDisplayed()
        assertEquals(30, prefs.retentionDays)
    }

    @Test
    fun languagePickIsStoredAndApplied() {
        openSettings()
        // Language names are matched as literal text.
        compose.onNodeWithText("한국어").performClick()
        assertEquals("ko", prefs.languageTag)
        assertEquals("ko", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // Application locales persist beyond this test, so they are reset to the empty list.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun smsImportReportsImportedScannedAndDuplicates() {
        // Registers Inbox under the sms authority, so the view model's inbox query reaches it.
        Robolectric.setupContentProvider(Inbox::class.java, "sms")
        val vm = MainViewModel(app)
        vm.importPastSms()
        // The toast expected for 2 rows imported, 3 scanned and 1 duplicate.
        val done = app.getString(R.string.toast_imported_sms, 2, 3, 1)
        waitUntil { vm.toast.value == done }
        // Only two rows remain, because the twin message is dropped.
        assertEquals(2, runBlocking { dao.observeAll().first() }.size)
    }

    @Test
    fun csvExportWritesBomHeaderAndQuotedFields() {
        runBlocking { dao.insert(payment(System.currentTimeMillis(), merchant = "Cafe \"Q\"")) }
        val activity = openSettings()
        // Export opens a document picker, and the shadow captures that intent.
        click(R.string.action_export_csv)
        val file = File(app.cacheDir, "out.csv")
        // Hands back the chosen file as the result, as the picker would.
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))
        )
        // waitForIdle inside the loop lets Compose run while the export finishes.
        waitUntil { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_csv_done, 1) }
        val lines = file.readText().lines()
        // A byte order mark comes first, then the header columns.
        assertEquals("\uFEFF일시,금액,가맹점,카드,위도,경도,주소,메모,원문,출처,앱", lines[0])
        // Inner quotes are doubled, text fields are quoted, and numbers and empty coordinates are
        // bare. For example, Cafe "Q" becomes "Cafe ""Q""".
        assertTrue(lines[1], lines[1].contains(",12000,\"Cafe \"\"Q\"\"\",\"1234\",,,,,\"raw\",\"SMS\",\"15881688\""))
    }

    @Test
    fun deleteAllAfterConfirmingEmptiesTheTable() {
        runBlocking { dao.insert(payment(System.currentTimeMillis())) }
        openSettings()
        click(R.string.action_delete_all)
        // The same label appears on the settings row and on the dialog's confirm button, and only
        // the button inside the dialog is clicked.
        compose.onNode(hasText(app.getString(R.string.action_delete_all)) and hasAnyAncestor(isDialog())).performClick()
        // Deletion is asynchronous, so the test polls for an empty table.
        waitUntil { runBlocking { dao.observeAll().first() }.isEmpty() }
    }

    @Test
    fun paywallBuyMakesProAndShowsCategoryStats() {
        startApp()
        compose.onNodeWithText(app.getString(R.string.nav_stats), useUnmergedTree = true).performClick()
        click(R.string.action_upgrade)
        click(R.string.paywall_buy)
        // Buying sets isPro at once.
        assertTrue(prefs.isPro)
        // After the purchase, the stats tab shows the category section.
        compose.onNodeWithText("By category").assertIsDisplayed()
    }

    /** The phone's SMS inbox: two payment messages, one of them twice. */
    class Inbox : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("_id", "address", "body", "date")).apply {
                // Read on each query, so the dates are always recent.
                val now = System.currentTimeMillis()
                addRow(arrayOf<Any>(1, "15881688", "신한카드(1234) 승인 12,500원 스타벅스", now - 60_000))
                addRow(arrayOf<Any>(2, "15881688", "신한카드(1234) 승인 12,500원 스타벅스", now - 60_000))
                addRow(arrayOf<Any>(3, "15447200", "KB국민카드 5678 승인 8,000원 GS25", now))
            }
        /**
         * The remaining operations do nothing.
         */
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
