/*
 * Writes a small location-history JSON file and checks that importAndMatch gives coordinates only
 * to a payment with a fix close enough in time. Two payments an hour apart are stored. The file
 * has one fix 30 s after the first payment and one fix 2 minutes after the second.
 */
package com.elrelor.app.data

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.elrelor.app.payment
import com.elrelor.app.resetApp
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationHistoryImporterTest {
    @After fun tearDown() = resetApp()

    @Test
    fun matchesFixesWithinAMinuteToPaymentsWithoutCoordinates() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val dao = AppDatabase.get(context).paymentDao()
        val t = 1_705_310_000_000L // 2024-01-15T09:13:20Z
        // insert returns the row id, which is used below to read the row back.
        val near = dao.insert(payment(t, key = "near"))
        val far = dao.insert(payment(t + 3_600_000, key = "far"))
        val file = File(context.cacheDir, "Records.json").apply {
            writeText(
                """{"locations": [
                  {"latitudeE7": 375665000, "longitudeE7": 1269780000, "timestamp": "2024-01-15T09:13:50.000Z", "accuracy": 25},
                  {"latitudeE7": 351796000, "longitudeE7": 1290756000, "timestampMs": "${t + 3_600_000 + 120_000}", "accuracy": 40}
                ]}"""
            )
        }

        val result = LocationHistoryImporter.importAndMatch(context, Uri.fromFile(file))

        assertEquals(LocationHistoryImporter.Result(locationsRead = 2, matched = 1, unmatched = 1), result)
        val matched = dao.getById(near)!!
        assertEquals(37.5665, matched.latitude!!, 1e-9)
        assertEquals(126.978, matched.longitude!!, 1e-9)
        assertEquals(25f, matched.accuracyM)
        // The unmatched payment keeps no coordinates.
        assertEquals(null, dao.getById(far)!!.latitude)
    }
}
