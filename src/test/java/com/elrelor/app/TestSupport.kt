package com.elrelor.app

import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Payment

/** Robolectric gives each test a new app and files; the database singleton must follow. */
fun resetDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

fun payment(occurredAt: Long, amount: Long = 12_000, merchant: String? = "Starbucks", key: String = "k$occurredAt") = Payment(
    occurredAt = occurredAt, amount = amount, merchant = merchant, cardLast4 = "1234", sourceType = "SMS",
    sourceApp = "15881688", rawText = "raw", latitude = null, longitude = null, accuracyM = null,
    address = null, userNote = null, dedupKey = key
)
