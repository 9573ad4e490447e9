/*
 * Writes payments into a document the caller has already chosen, as CSV rows under a fixed Korean
 * header, one row per payment.
 */
package com.elrelor.app.data

import android.content.Context
import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * RFC4180-ish CSV export to a SAF document (handled by the caller).
 * Also prepends a UTF-8 BOM.
 */
object CsvExporter {

    /**
     * Returns the size of the list passed in. If the resolver gives no stream, the safe-call chain
     * skips writing and the same count is still returned.
     */
    fun export(context: Context, uri: Uri, payments: List<Payment>): Int {
        // Timestamps are formatted in the device's default time zone.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)
        context.contentResolver.openOutputStream(uri, "w")?.bufferedWriter(Charsets.UTF_8)
            ?.use { w ->
                w.write("\uFEFF") // BOM
                w.write("일시,금액,가맹점,카드,위도,경도,주소,메모,원문,출처,앱\n")
                for (p in payments) {
                    val row = listOf(
                        fmt.format(Date(p.occurredAt)),
                        p.amount.toString(),
                        csv(p.merchant),
                        csv(p.cardLast4),
                        csv(p.latitude?.toString()),
                        csv(p.longitude?.toString()),
                        csv(p.address),
                        csv(p.userNote),
                        csv(p.rawText),
                        csv(p.sourceType),
                        csv(p.sourceApp)
                    )
                    w.write(row.joinToString(","))
                    w.write("\n")
                }
            }
        return payments.size
    }

    /**
     * Null becomes an empty unquoted field. Any other value is wrapped in quotes with its inner
     * quotes doubled, so say "hi" becomes "say ""hi""", and commas or newlines stay inside one
     * field.
     */
    private fun csv(value: String?): String =
        if (value == null) "" else "\"" + value.replace("\"", "\"\"") + "\""
}
