/*
 * Exercises PaymentDao against the real database. It covers inserts with dedupKey conflicts, the
 * unsynced queue, retention deletes, and opening a hand-made version 2 file.
 */
package com.elrelor.app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.elrelor.app.payment
import com.elrelor.app.resetApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentDaoTest {
    /**
     * Lazy, so the database opens only at first use, after the migration test has written its
     * file.
     */
    private val dao by lazy { AppDatabase.get(ApplicationProvider.getApplicationContext()).paymentDao() }

    @After fun tearDown() = resetApp()

    @Test
    fun insertDedupSyncAndRetention() = runBlocking {
        // A new row returns its positive row id.
        assertTrue(dao.insert(payment(1_000, key = "a")) > 0)
        // Same dedupKey at a different time: the insert is ignored and returns -1.
        assertEquals(-1L, dao.insert(payment(2_000, key = "a")))
        val second = dao.insert(payment(5_000, key = "b"))

        val unsynced = dao.getUnsynced()
        // Unsynced rows come back oldest first.
        assertEquals(listOf(1_000L, 5_000L), unsynced.map { it.occurredAt })
        // Marks the first row synced at time 9999.
        dao.markSynced(listOf(unsynced[0].id), 9_999)
        assertEquals(listOf(second), dao.getUnsynced().map { it.id })

        // A cutoff of 5000 deletes only the row at 1000. The row at exactly 5000 stays, so the
        // comparison is strictly older.
        assertEquals(1, dao.deleteOlderThan(5_000))
        assertEquals(listOf(5_000L), dao.observeAll().first().map { it.occurredAt })
    }

    @Test
    fun version2DatabaseIsMigratedWithItsRows() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Must be the file name AppDatabase opens, so the next dao call finds this file.
        val file = context.getDatabasePath("elrelor.db").apply { parentFile!!.mkdirs() }
        // Builds the version 2 table and indexes by hand. The table has no userNote or createdAt
        // column.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE payments (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, occurredAt INTEGER NOT NULL, " +
                "amount INTEGER NOT NULL, merchant TEXT, cardLast4 TEXT, sourceType TEXT NOT NULL, sourceApp TEXT, " +
                "rawText TEXT NOT NULL, latitude REAL, longitude REAL, accuracyM REAL, address TEXT, dedupKey TEXT NOT NULL, " +
                "country TEXT, countryName TEXT, admin TEXT, locality TEXT, subLocality TEXT, geocellLat REAL, geocellLon REAL)")
            db.execSQL("CREATE UNIQUE INDEX index_payments_dedupKey ON payments(dedupKey)")
            db.execSQL("CREATE INDEX index_payments_occurredAt ON payments(occurredAt)")
            db.execSQL("CREATE INDEX index_payments_country ON payments(country)")
            db.execSQL("CREATE INDEX index_payments_locality ON payments(locality)")
            db.execSQL("INSERT INTO payments (occurredAt, amount, merchant, sourceType, rawText, dedupKey) VALUES (?, ?, ?, ?, ?, ?)",
                arrayOf(7_000L, 4_500L, "CU", "SMS", "raw", "old"))
            // Sets the SQLite user_version, so Room treats the file as version 2 and migrates it.
            db.version = 2
        }

        val row = dao.observeAll().first().single()
        // The migrated row's createdAt equals its occurredAt, 7000.
        assertEquals(listOf(7_000L, 4_500L, 7_000L), listOf(row.occurredAt, row.amount, row.createdAt))
        assertNull(row.userNote)
        // Rows that came through the migration count as unsynced.
        assertEquals(listOf(row.id), dao.getUnsynced().map { it.id })
    }
}
