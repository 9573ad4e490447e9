/*
 * Turns one captured message into a stored Payment: it parses the text, checks for a stored
 * duplicate, then fetches and normalizes a location and inserts. Notification and SMS capture both
 * call record, so they share one dedup key.
 */
package com.elrelor.app.capture

import android.content.Context
import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Payment
import com.elrelor.app.location.LocationFetcher
import com.elrelor.app.location.LocationNormalizer
import com.elrelor.app.location.LocationNormalizer.label
import com.elrelor.app.log.RemoteLogger
import com.elrelor.app.parser.PaymentParser

/** Live capture's one path: parse, skip a duplicate, tag the place, store. */
object PaymentRecorder {

    /** Returns the stored payment, or null when [text] is no payment or is already stored. */
    suspend fun record(context: Context, text: String, sourceType: String, sourceApp: String?, ts: Long): Payment? {
        val parsed = PaymentParser.parse(text) ?: return null
        val dao = AppDatabase.get(context).paymentDao()
        // The same key and window as SmsImporter, so a later inbox import skips this payment.
        val dedupKey = "${parsed.amount}_${parsed.cardLast4 ?: ""}_${ts / 60_000L}"
        // The key joins amount, card digits and the whole minute of ts. Amount 12000, card 1234
        // and ts 150_000 give "12000_1234_2", and without a card "12000__2". The lookup also gets
        // a window of 90 seconds on each side of ts.
        if (dao.findDuplicate(dedupKey, ts - 90_000, ts + 90_000) != null) return null

        // Fetched only after the duplicate check, so a duplicate costs no location fix.
        val fix = LocationFetcher.fetchOnce(context)
        val region = fix?.let { LocationNormalizer.normalize(context, it.lat, it.lon) }
        // The location fields stay null when there was no fix, and an empty region label is stored
        // as a null address.
        val payment = Payment(
            occurredAt = ts,
            amount = parsed.amount,
            merchant = parsed.merchant,
            cardLast4 = parsed.cardLast4,
            sourceType = sourceType,
            sourceApp = sourceApp,
            rawText = text,
            latitude = fix?.lat,
            longitude = fix?.lon,
            accuracyM = fix?.accuracyM,
            address = region?.label()?.ifEmpty { null },
            userNote = null,
            dedupKey = dedupKey,
            country = region?.country,
            countryName = region?.countryName,
            admin = region?.admin,
            locality = region?.locality,
            subLocality = region?.subLocality,
            geocellLat = region?.geocellLat,
            geocellLon = region?.geocellLon
        )
        // A negative row id from insert counts as not stored, so null is returned and nothing is
        // logged.
        if (dao.insert(payment) < 0) return null
        RemoteLogger.i("Capture", "stored $sourceType ${parsed.amount} ${parsed.merchant} from $sourceApp")
        return payment
    }
}
