/*
 * Defines the Room database for the payments table at schema version 4 and hands out one shared
 * instance. Room chains the registered migrations by version, so a version 1 file runs 1→2 and
 * then 2→4, while a version 2 or 3 file goes straight to 4. The step to 4 reads the live table
 * instead of assuming its shape, so it adds only the columns that are missing.
 */
package com.elrelor.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [Payment::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun paymentDao(): PaymentDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        // v1 -> v2: geocoding fields and their indices.
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            // Each added column is nullable, so existing rows need no values. The two indices
            // created here are dropped again by the later step to version 4.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE payments ADD COLUMN country TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN countryName TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN admin TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN locality TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN subLocality TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN geocellLat REAL")
                db.execSQL("ALTER TABLE payments ADD COLUMN geocellLon REAL")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_payments_country ON payments(country)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_payments_locality ON payments(locality)")
            }
        }

        /**
         * Each entry is a full column definition, and its name is the text before the first space.
         * createdAt carries DEFAULT 0 because SQLite will not add a NOT NULL column without a
         * non-null default.
         */
        private val V4_OPTIONAL_COLUMNS = listOf(
            "merchant TEXT", "cardLast4 TEXT", "sourceApp TEXT", "latitude REAL", "longitude REAL",
            "accuracyM REAL", "address TEXT", "userNote TEXT", "country TEXT", "countryName TEXT",
            "admin TEXT", "locality TEXT", "subLocality TEXT", "geocellLat REAL", "geocellLon REAL",
            "createdAt INTEGER NOT NULL DEFAULT 0", "syncedAt INTEGER",
        )

        // v2/v3 -> v4: each current column that the older table lacks is added, NULL for existing
        // rows (createdAt takes the payment's time), and the country/locality indices that v4 no longer
        // declares are dropped so the schema matches one created fresh.
        private val MIGRATIONS_TO_4: Array<Migration> = arrayOf(2, 3).map { from ->
            object : Migration(from, 4) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    val have = db.query("PRAGMA table_info(payments)").use { c ->
                        generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("name")) else null }.toSet()
                    }
                    for (column in V4_OPTIONAL_COLUMNS) {
                        if (column.substringBefore(' ') !in have) db.execSQL("ALTER TABLE payments ADD COLUMN $column")
                    }
                    // Runs only when createdAt was just added. It replaces the default 0 with each
                    // existing row's occurredAt.
                    if ("createdAt" !in have) db.execSQL("UPDATE payments SET createdAt = occurredAt")
                    db.execSQL("DROP INDEX IF EXISTS index_payments_country")
                    db.execSQL("DROP INDEX IF EXISTS index_payments_locality")
                }
            }
        }.toTypedArray()

        /**
         * Double-checked locking: the second null test inside synchronized stops two threads that
         * both saw null from each building a database. applicationContext keeps the singleton from
         * holding on to an Activity.
         */
        fun get(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "elrelor.db"
                ).addMigrations(MIGRATION_1_2, *MIGRATIONS_TO_4).build().also { instance = it }
            }
    }
}
