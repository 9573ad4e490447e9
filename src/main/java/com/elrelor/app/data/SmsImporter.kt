/*
 * Imports payment records from the SMS inbox, reading every message oldest first by date and
 * passing each body to PaymentParser. A parsed message is stored as an SMS-sourced Payment unless
 * the payment DAO reports a duplicate for its key and time window. The returned Result counts rows
 * scanned, rows inserted and rows rejected as duplicates.
 */
package com.elrelor.app.data

import android.content.Context
import android.net.Uri
import com.elrelor.app.parser.PaymentParser

/**
 * Historical SMS import. Scans the inbox, parses messages,
 * and skips duplicates via the dedup key.
 */
object SmsImporter {

    /**
     * scanned counts every inbox row, including rows skipped for a null body or a failed parse, so
     * it can exceed imported plus duplicates.
     */
    data class Result(val scanned: Int, val imported: Int, val duplicates: Int)

    suspend fun importInbox(context: Context): Result {
        val cr = context.contentResolver
        /**
         * When the query returns no cursor, nothing is read and all three counts come back as
         * zero.
         */
        val cursor = cr.query(
            Uri.parse("content://sms/inbox"),
            arrayOf("_id", "address", "body", "date"),
            null, null, "date ASC"
        ) ?: return Result(0, 0, 0)

        val dao = AppDatabase.get(context).paymentDao()
        var scanned = 0
        var imported = 0
        var duplicates = 0

        cursor.use { c ->
            val idxAddr = c.getColumnIndexOrThrow("address")
            val idxBody = c.getColumnIndexOrThrow("body")
            val idxDate = c.getColumnIndexOrThrow("date")
            while (c.moveToNext()) {
                scanned++
                val body = c.getString(idxBody) ?: continue
                // A missing sender is stored as an empty string, not null.
                val sender = c.getString(idxAddr) ?: ""
                val ts = c.getLong(idxDate)
                val parsed = PaymentParser.parse(body) ?: continue

                // The key buckets the timestamp by whole minutes, so ts 125,000 ms and 179,999 ms
                // both give bucket 2, while 180,000 ms gives 3.
                val dedupKey = "${parsed.amount}_${parsed.cardLast4 ?: ""}_${ts / 60_000L}"
                // The lookup passes the key and a window of 90 seconds either side of the message
                // time.
                if (dao.findDuplicate(dedupKey, ts - 90_000, ts + 90_000) != null) {
                    duplicates++
                    continue
                }
                dao.insert(
                    Payment(
                        occurredAt = ts,
                        amount = parsed.amount,
                        merchant = parsed.merchant,
                        cardLast4 = parsed.cardLast4,
                        sourceType = "SMS",
                        sourceApp = sender,
                        rawText = body,
                        latitude = null,
                        longitude = null,
                        accuracyM = null,
                        address = null,
                        userNote = null,
                        dedupKey = dedupKey
                    )
                )
                imported++
            }
        }
        return Result(scanned, imported, duplicates)
    }
}
