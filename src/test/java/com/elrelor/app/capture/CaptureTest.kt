/*
 * Feeds payment messages to the capture paths and reads the resulting rows from the database. post
 * builds a fresh notification listener service, hands it a status bar notification and waits for
 * the coroutines it launched. The SMS test sends a real SMS_RECEIVED broadcast that carries a
 * hand-built PDU. The SeoulGeocoder shadow answers every reverse lookup with one fixed address, so
 * the location fields are predictable. resetApp runs after each test.
 */
package com.elrelor.app.capture

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Process
import android.provider.Telephony
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Prefs
import com.elrelor.app.location.LocationNormalizer
import com.elrelor.app.resetApp
import com.elrelor.app.waitUntil
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SeoulGeocoder::class])
class CaptureTest {
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val dao by lazy { AppDatabase.get(app).paymentDao() }
    /**
     * Read once per test instance, so every post in a test carries the same post time.
     */
    private val postedAt = System.currentTimeMillis()
    /**
     * Takes the first emission of observeAll, which is the table as it is now.
     */
    private fun rows() = runBlocking { dao.observeAll().first() }

    @After fun tearDown() = resetApp()

    private fun post(pkg: String, title: String, text: String) {
        val listener = Robolectric.buildService(PaymentNotificationListener::class.java).create().get()
        // Only the title and text are set, so the listener sees nothing else of the message.
        val notification = Notification.Builder(app, "payments").setContentTitle(title).setContentText(text).build()
        listener.onNotificationPosted(
            StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, postedAt)
        )
        // Waits for every child coroutine the listener launched, so the rows are written before
        // the assertions run. The !! fails if the scope has no Job.
        runBlocking { listener.scope.coroutineContext[Job]!!.children.forEach { it.join() } }
    }

    @Test
    fun whitelistedNotificationIsStoredOnceOthersNot() {
        // A package outside the list, sending payment-like text, is ignored.
        post("com.example.chat", "Mina", "승인 12,000원 스타벅스 결제했어?")
        assertTrue(rows().isEmpty())
        // The same message posted twice must leave a single row.
        repeat(2) { post("viva.republica.toss", "토스", "스타벅스 4,500원 결제 완료") }
        val stored = rows().single()
        assertEquals(4_500L, stored.amount)
        assertEquals("NOTIFICATION", stored.sourceType)
        assertEquals("viva.republica.toss", stored.sourceApp)
    }

    @Test
    fun paymentCarriesTheFixGeocellAndRegion() {
        // Location permission, an enabled GPS provider and a fresh fix let capture attach
        // coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 37.5704; longitude = 126.9921; accuracy = 12f; time = System.currentTimeMillis()
        })
        post("com.kakaobank.channel", "카카오뱅크", "체크카드 결제 8,800원 이디야커피")
        val p = rows().single()
        assertEquals(37.5704, p.latitude!!, 1e-9)
        assertEquals(126.9921, p.longitude!!, 1e-9)
        assertEquals(12f, p.accuracyM)
        // Compared with LocationNormalizer's own result, so the check holds whatever cell size it
        // uses.
        assertEquals(LocationNormalizer.toGeocell(37.5704, 126.9921), p.geocellLat to p.geocellLon)
        assertEquals(listOf("KR", "South Korea", "Seoul", "Seoul", "Jongno-gu"), listOf(p.country, p.countryName, p.admin, p.locality, p.subLocality))
        // The expected address names Seoul once, though the admin area and locality both hold it.
        assertEquals("South Korea · Seoul · Jongno-gu", p.address)
    }

    @Test
    fun smsIsStoredOnlyWhileCaptureIsOn() {
        val sms = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(deliverPdu("15881688", "[Web발신] 신한카드(1234) 승인 23,000원 교보문고")))
            .putExtra("format", "3gpp")
        app.sendBroadcast(sms)
        // Runs the pending broadcast. With capture off, nothing is stored.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(rows().isEmpty())

        Prefs(app).smsCaptureEnabled = true
        app.sendBroadcast(sms)
        // Storing happens off the main thread, so the test polls for the row.
        waitUntil { rows().size == 1 }
        assertEquals(listOf(23_000L, "SMS", "15881688", "1234"), rows().single().run { listOf(amount, sourceType, sourceApp, cardLast4) })
    }

    /** A GSM SMS-DELIVER PDU in UCS-2, stamped now. */
    private fun deliverPdu(from: String, body: String): ByteArray {
        // Pads an odd count of digits with F and swaps each pair of characters into one byte. For
        // example, "123" becomes "123F", then the bytes 0x21 and 0xF3.
        fun swapped(digits: String) = digits.padEnd(digits.length + digits.length % 2, 'F').chunked(2)
            .map { (it[1].toString() + it[0]).toInt(16).toByte() }
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        // Seven two-digit fields in UTC. The last field is a zero time-zone offset.
        val stamp = listOf(now.year % 100, now.monthValue, now.dayOfMonth, now.hour, now.minute, now.second, 0)
            .joinToString("") { "%02d".format(it) }
        // UTF-16BE gives the big-endian UCS-2 bytes that the data coding byte 0x08 announces.
        val text = body.toByteArray(Charsets.UTF_16BE)
        // Lays out, in order: a zero-length service centre field, the first octet, the sender's
        // digit count, the type-of-address byte, the swapped sender digits, the protocol and data
        // coding bytes, the swapped timestamp, the text length in bytes and the text. text.size
        // must fit in one byte.
        return (listOf<Byte>(0x00, 0x04, from.length.toByte(), 0x81.toByte()) + swapped(from) +
            listOf<Byte>(0x00, 0x08) + swapped(stamp) + text.size.toByte() + text.toList()).toByteArray()
    }
}
