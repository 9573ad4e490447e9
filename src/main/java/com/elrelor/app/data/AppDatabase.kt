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
            // Added columns are nullable, so existing rows get NULL and no backfill is needed.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE payments ADD COLUMN country TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN countryName TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN admin TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN locality TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN subLocality TEXT")
                db.execSQL("ALTER TABLE payments ADD COLUMN geocellLat REAL")
                db.execSQL("ALTER TABLE payments ADD COLUMN geocellLon REAL")
                // Index names follow Room's index_<table>_<column> pattern so the migrated schema
                // matches one created fresh.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_payments_country ON payments(country)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_payments_locality ON payments(locality)")
            }
        }

        fun get(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // applicationContext keeps the singleton from holding on to an Activity.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "elrelor.db"
                ).addMigrations(MIGRATION_1_2).build().also { instance = it }
            }
    }
}
